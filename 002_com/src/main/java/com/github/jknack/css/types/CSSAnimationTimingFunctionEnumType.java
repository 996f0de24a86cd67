/*
 * Animation timing functions, named as CSS keywords with underscores for hyphens.
 */
package com.github.jknack.css.types;

public enum CSSAnimationTimingFunctionEnumType {
  LINEAR, EASE, EASE_IN, EASE_OUT, EASE_IN_OUT, STEPS
}
