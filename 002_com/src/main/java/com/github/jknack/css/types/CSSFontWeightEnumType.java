package com.github.jknack.css.types;

/**
 * Numeric weights count as NORMAL.
 */
public enum CSSFontWeightEnumType {
  NORMAL, BOLD, BOLDER, LIGHTER
}
