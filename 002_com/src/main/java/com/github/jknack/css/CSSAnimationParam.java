package com.github.jknack.css;

import com.github.jknack.css.expression.NumberExpression;
import com.github.jknack.css.types.CSSAnimationTimingFunctionEnumType;

/**
 * One animation of an animation list. Duration and delay are in seconds; an infinite iteration
 * count is -1.
 */
public class CSSAnimationParam {
  public String animationName;

  public NumberExpression animationDurationNum;

  public NumberExpression animationDelay;

  public NumberExpression animationIterationCount = new NumberExpression("1");

  public CSSAnimationTimingFunctionEnumType animationTimingFunction;

  public NumberExpression animationStepsNum;
}
