/*
 * Holds a non-empty name and returns it unchanged, with no prefix added, as this node's text.
 */
package com.github.jknack.css.selector;

import org.apache.commons.lang3.Validate;

public class ClassSelector extends AbstractSelector {
  private String name;

  public ClassSelector(final String name) {
    this.name = Validate.notEmpty(name, "The name can't be null/empty.");
  }

  @Override
  protected String nameInternal() {
    return name;
  }
}
