/*
 * Joins a parent and a child selector as parent>child, using each side's whole chained name.
 */
package com.github.jknack.css.selector;

import com.github.jknack.css.Combinator;
import com.github.jknack.css.Selector;

import org.apache.commons.lang3.Validate;

public class ChildCombinator extends AbstractSelector implements Combinator {
  private Selector parent;

  private Selector child;

  public ChildCombinator(final Selector parent, final Selector child) {
    // Both sides must be non-null; Validate throws at construction rather than later in
    // nameInternal.
    this.parent = Validate.notNull(parent, "The parent can't be null.");
    this.child = Validate.notNull(child, "The right can't be null.");
  }

  @Override
  public String nameInternal() {
    return new StringBuilder().append(parent.name())
        .append(">")
        .append(child.name())
        .toString();
  }
}
