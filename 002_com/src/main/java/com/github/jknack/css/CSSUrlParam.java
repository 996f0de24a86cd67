package com.github.jknack.css;

/**
 * The address of a url() value, without "url(", quotes or white space.
 */
public class CSSUrlParam {
  private final String url;

  CSSUrlParam(final String url) {
    this.url = url;
  }

  public String parseURL() {
    return url;
  }

  @Override
  public String toString() {
    return url;
  }
}
