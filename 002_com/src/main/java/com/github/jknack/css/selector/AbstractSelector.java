/*
 * Selectors link through next into a singly linked chain, and name joins each node's nameInternal
 * from this node to the end with no separator; toString returns the same text.
 */
package com.github.jknack.css.selector;

import com.github.jknack.css.Selector;

public abstract class AbstractSelector implements Selector {
  private AbstractSelector next;

  public Selector next() {
    return next;
  }

  /**
   * Returns this rather than the new node, so calls can chain on the head.
   */
  public AbstractSelector next(final AbstractSelector next) {
    this.next = next;
    return this;
  }

  /**
   * Follows next until null; a lone node returns itself.
   */
  public AbstractSelector last() {
    AbstractSelector last = this;
    AbstractSelector r = this;
    while (r != null) {
      last = r;
      r = r.next;
    }
    return last;
  }

  @Override
  public <S extends Selector> S adapt(final Class<S> selectorType) {
    // Any type this selector is an instance of, its own class, a superclass or an interface.
    if (selectorType.isInstance(this)) {
      return selectorType.cast(this);
    }
    return null;
  }

  @Override
  public final String name() {
    // For example, a node named a followed by one named b gives ab.
    StringBuilder buffer = new StringBuilder();
    AbstractSelector root = this;
    while (root != null) {
      buffer.append(root.nameInternal());
      root = (AbstractSelector) root.next();
    }
    return buffer.toString();
  }

  protected abstract String nameInternal();

  @Override
  public String toString() {
    return name();
  }
}
