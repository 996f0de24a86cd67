/*
 * Font styles; keywords other than italic or oblique count as NORMAL.
 */
package com.github.jknack.css.types;

public enum CSSFontStyleEnumType {
  NORMAL, ITALIC, OBLIQUE
}
