/*
 * Kinds of transform function, one per function name that is recognised.
 */
package com.github.jknack.css.types;

public enum CSSTransformEnumType {
  TRANSLATE, TRANSLATE_X, TRANSLATE_Y, TRANSLATE_3D, SCALE, SCALE_X, SCALE_Y, ROTATE, SKEW
}
