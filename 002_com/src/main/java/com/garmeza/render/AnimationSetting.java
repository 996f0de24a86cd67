/*
 * One keyframe: its percentage of the set's duration and its CSS parameters.
 */
package com.garmeza.render;

import com.github.jknack.css.RuleCSSParameters;

public class AnimationSetting {
    public float percentage = 0.0f;
    public RuleCSSParameters cssParam = null;
}
