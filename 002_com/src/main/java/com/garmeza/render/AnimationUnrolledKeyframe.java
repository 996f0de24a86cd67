/*
 * Pairs an absolute point in animation time with the CSS parameters applied there.
 */
package com.garmeza.render;

import com.github.jknack.css.RuleCSSParameters;

public class AnimationUnrolledKeyframe {
    public float animationTime;
    public RuleCSSParameters cssParam = null;
}
