package com.github.jknack.css;

/**
 * A keyword value such as a font style, font weight or text alignment.
 */
public class CSSKeywordParam<T> {
  private final T param;

  CSSKeywordParam(final T param) {
    this.param = param;
  }

  public T param() {
    return param;
  }

  @Override
  public String toString() {
    return String.valueOf(param);
  }
}
