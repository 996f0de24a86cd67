/*
 * Holds one transform function's values, with only the fields for its transform type set.
 */
package com.github.jknack.css;

import com.github.jknack.css.expression.NumberExpression;
import com.github.jknack.css.types.CSSTransformEnumType;

/**
 * One function of a transform list; the fields of its type are set.
 */
public class CSSTransformParam {
  public CSSTransformEnumType transformType;

  public NumberExpression rotate;

  public NumberExpression scaleX;

  public NumberExpression scaleY;

  public NumberExpression translateX;

  public NumberExpression translateY;

  public NumberExpression translate3dX;

  public NumberExpression translate3dY;

  /**
   * Prints every field after the indent and type on one line, the unset ones as null.
   */
  public String toString(final String indent) {
    return indent + transformType + " rotate:" + rotate + " scale:" + scaleX + "," + scaleY
        + " translate:" + translateX + "," + translateY
        + " translate3d:" + translate3dX + "," + translate3dY;
  }
}
