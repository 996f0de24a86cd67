package com.github.jknack.css;

/**
 * A selector, named the way it is written without whitespace: "body", "#id", "p.class".
 */
public interface Selector {
  String name();

  <S extends Selector> S adapt(Class<S> selectorType);
}
