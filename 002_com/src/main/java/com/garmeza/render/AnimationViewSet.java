/*
 * Holds one named animation on a view: its ordered keyframes, the index of the current keyframe,
 * the duration, the delay and the iteration counters. It computes how long the current keyframe
 * step lasts.
 */
package com.garmeza.render;

import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.List;

public class AnimationViewSet {
    /**
     * Index into keyframes of the step now playing; resetAnimationIndex in AnimationView sets it
     * back to 0.
     */
    public int animationIndex = 0;
    public List<AnimationSetting> keyframes = new ArrayList<AnimationSetting>();
    public float duration = 0.f;
    public int iterationCount = 0;
    public int iterationIndex = 0;
    public float delay = 0.f;

    public String   animationName = "";

    private static      String TAG                  = AnimationViewSet.class.getName();

    /**
     * Converts keyframe percentages to times within duration and subtracts them. Example: duration
     * 2000 with current 50 and next 75 gives 1500 minus 1000, so 500. The last keyframe runs up to
     * duration itself, and an index past the end of the list gives 0.
     */
    public float calculateAnimationDuration() {
        List<AnimationSetting> animationKeyframes = keyframes;
        int animIndex = animationIndex;
        float animDurationSpan = 0;

        if (animIndex>=animationKeyframes.size())
            return animDurationSpan;

        AnimationSetting currentKeyframe = animationKeyframes.get(animIndex);
        float currentTime = ((0.01f *
                currentKeyframe.percentage) * duration);

        float futureTime = 0;
        if (animIndex+1 < animationKeyframes.size()) {
            AnimationSetting nextKeyframe = animationKeyframes.get(animIndex+1);
            futureTime = ((0.01f * nextKeyframe.percentage) * duration);
            LogPrint1("AnimationViewSet: calculateAnimationDuration: %.2f to %.2f = %.2f - %.2f = %.2f",
                    currentKeyframe.percentage, nextKeyframe.percentage, futureTime, currentTime, futureTime-currentTime);
        } else {
            futureTime = duration;
        }

        animDurationSpan = futureTime - currentTime;
        return animDurationSpan;
    }


    //#####################################################
    //  debugging helpers
    //#####################################################


    private void LogPrint1(String msg, Object... args) {
        if (GarmezaGlobals.debugAnimationLevel>1) {
            Logs.v(TAG, String.format(msg, args));
        }
    }

}
