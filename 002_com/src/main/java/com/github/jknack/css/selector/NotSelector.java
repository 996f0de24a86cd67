/*
 * Wraps one selector as :not(inner), where inner is that selector's whole chained name.
 */
package com.github.jknack.css.selector;

import com.github.jknack.css.Combinator;
import com.github.jknack.css.Selector;

public class NotSelector extends AbstractSelector implements Combinator {
  private Selector selector;

  /**
   * A null selector is accepted here but fails once the name is built.
   */
  public NotSelector(final Selector selector) {
    this.selector = selector;
  }

  @Override
  public String nameInternal() {
    return new StringBuilder().append(":not(").append(selector.name()).append(")").toString();
  }

}
