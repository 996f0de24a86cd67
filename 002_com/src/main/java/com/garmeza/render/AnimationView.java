/*
 * Groups the animation sets that run on one view or window and reduces them to single values: the
 * lowest current keyframe index, the smallest keyframe count, the smallest iteration count, the
 * shortest current step and the longest total run. Each set advances through its own keyframes via
 * animationIndex, and these methods let a caller step all sets together and stop when the shortest
 * set ends. The minimum searches return -1 for an empty list, and the duration methods return 0.
 */
package com.garmeza.render;

import android.view.View;
import android.view.Window;

import com.garmeza.parser.CssElement;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.List;

public class AnimationView {

    public List<AnimationViewSet> animationViewSetList = new <AnimationViewSet>ArrayList();

    public View view = null;
    public android.view.Window window = null;

    public CssElement cssElement = null;

    private static      String TAG                  = AnimationView.class.getName();

    /**
     * Example: sets at keyframe indexes 2 and 4 give 2; the loop also logs each set's keyframe
     * count.
     */
    public int findCurrentMinAnimationIndex() {
        int minAnimIndex = -1;
        for (int animationSet=0; animationSet<animationViewSetList.size(); ++animationSet) {
            AnimationViewSet animViewSet = animationViewSetList.get(animationSet);
            List<AnimationSetting> keyframes = animViewSet.keyframes;
            int animIndex = animViewSet.animationIndex;
            if (minAnimIndex==-1)
                minAnimIndex = animIndex;
            else
                minAnimIndex = Math.min(minAnimIndex, animIndex);
            DebugLog("AnimationView[%d][%d] keyframes: %d", (view!=null) ? view.getTag() : -1, animIndex, keyframes.size());
        }
        return minAnimIndex;
    }

    public void resetAnimationIndex() {
        for (int animationSet=0; animationSet<animationViewSetList.size(); ++animationSet) {
            AnimationViewSet animViewSet = animationViewSetList.get(animationSet);
            animViewSet.animationIndex = 0;
        }
    }

    /**
     * Returns the smallest keyframe count, not an index: sets with 5 and 3 keyframes give 3, which
     * is one past the last index the shortest set can use.
     */
    public int findLastAnimationFrame() {
        int minAnimIndex = -1;
        for (int animationSet=0; animationSet<animationViewSetList.size(); ++animationSet) {
            AnimationViewSet animViewSet = animationViewSetList.get(animationSet);
            List<AnimationSetting> keyframes = animViewSet.keyframes;

            if (minAnimIndex ==-1)
                minAnimIndex = keyframes.size();
            else
                minAnimIndex = Math.min(minAnimIndex, keyframes.size());
        }
        return minAnimIndex;
    }

    public int findMinIterationCount() {
        int minIterationCount = -1;
        for (int animationSet=0; animationSet<animationViewSetList.size(); ++animationSet) {
            AnimationViewSet animViewSet = animationViewSetList.get(animationSet);

            if (minIterationCount==-1)
                minIterationCount = animViewSet.iterationCount;
            else
                minIterationCount = Math.min(minIterationCount, animViewSet.iterationCount);
        }
        return minIterationCount;
    }

    /**
     * True as soon as any set's keyframe count equals animIndex, so with counts 5 and 3 an index
     * of 3 already counts as the end.
     */
    public boolean reachedLastAnimationFrame(int animIndex) {
        for (int animationSet=0; animationSet<animationViewSetList.size(); ++animationSet) {
            AnimationViewSet animViewSet = animationViewSetList.get(animationSet);
            List<AnimationSetting> keyframes = animViewSet.keyframes;
            if (animIndex==keyframes.size())
                return true;
        }
        return false;
    }

    /**
     * Starts from the first set's full duration and lowers it to each set's current step span from
     * AnimationViewSet. Example: a first set with duration 2000 and span 1000, plus a second set
     * with span 400, give 400; the result never exceeds the first set's duration.
     */
    public float calculateAnimationDuration() {
        AnimationView animView = this;
        float animDurationSpan = 0;

        if (animView.animationViewSetList.size()>0) {
            AnimationViewSet animViewSet = animView.animationViewSetList.get(0);
            animDurationSpan = animViewSet.duration;
        }

        for (int animationSet = 0; animationSet < animView.animationViewSetList.size(); ++animationSet) {
            AnimationViewSet animViewSet = animView.animationViewSetList.get(animationSet);
            animDurationSpan = Math.min(animDurationSpan, animViewSet.calculateAnimationDuration());
        }

        return animDurationSpan;
    }


    /**
     * Takes duration times iterationCount plus delay for each set and keeps the largest, never
     * going below the first set's bare duration. Example: 1000 times 2 plus 500 is 2500, against
     * 3000 times 1 plus 0, which gives 3000.
     */
    public float calculateAnimationDurationTotal() {
        AnimationView animView = this;
        float animDuration = 0;

        if (animView.animationViewSetList.size()>0) {
            AnimationViewSet animViewSet = animView.animationViewSetList.get(0);
            animDuration = animViewSet.duration;
        }

        for (int animationSet = 0; animationSet < animView.animationViewSetList.size(); ++animationSet) {
            AnimationViewSet animViewSet = animView.animationViewSetList.get(animationSet);

            animDuration = Math.max(animDuration, (animViewSet.duration *  // each iteration takes the full duration of animation set
                                                   animViewSet.iterationCount) +
                                    animViewSet.delay);
        }

        return animDuration;
    }

    //#####################################################
    //  debugging helpers
    //#####################################################

    private void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugAnimationLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
}
