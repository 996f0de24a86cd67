package com.github.jknack.css.selector;

import org.apache.commons.lang3.Validate;

/**
 * An element name such as "body" or "p", or another simple selector kept as it is written.
 */
public class TypeSelector extends AbstractSelector {
  private String name;

  public TypeSelector(final String name) {
    this.name = Validate.notEmpty(name, "The name can't be null/empty.");
  }

  @Override
  protected String nameInternal() {
    return name;
  }
}
