package com.github.jknack.css;

/**
 * A selector built from other selectors.
 */
public interface Combinator extends Selector {
}
