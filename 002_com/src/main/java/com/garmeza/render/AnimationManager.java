/*
 * Plays CSS keyframe animations over an Android view tree, with one background thread per animated
 * view. animateAll starts a thread that steps the root view's keyframes in real time and posts
 * each step to the UI thread. It then walks the tree and starts a thread for each tagged child,
 * which turns that child's keyframes into a timetable and applies them at their times. All threads
 * meet at a barrier built from the lock, the condition and the per-tag ready flags, once before
 * playing and once after, and the root thread reports start and finish through the callback.
 * Window position and size change only for the view tagged 0 whose AnimationView has a window,
 * while background offset and opacity can change for any view. setAnimationDictionary must run
 * before animateAll.
 */
package com.garmeza.render;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.github.jknack.css.CSSTransformParam;
import com.github.jknack.css.RuleCSSParameters;
import com.github.jknack.css.expression.NumberExpression;
import com.github.jknack.css.types.CSSTransformEnumType;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class AnimationManager {
	/**
	 * Animation data keyed by view tag. Its key set also fixes who takes part in the barrier: the
	 * barrier opens only when the flag of every key is true, so each key needs a thread that
	 * reaches it.
	 */
	private Map<Integer,AnimationView> animationDictionary = null;
	/**
	 * Ready flag per tag, built by setAnimationDictionary with every key false. A thread sets its
	 * own flag just before each barrier, and the thread that opens the barrier sets them all back
	 * to false.
	 */
	private Map<Integer,Boolean> animationThreadStatus = null;
	/**
	 * Threads of the current run by view tag, where key 0 holds the root thread started by
	 * animateAll. It is replaced on each animateAll, so stopAllAnimations reaches only the latest
	 * run.
	 */
	private Map<Integer,Thread> animationThreadMap = null;
	private Activity activityContext = null;
	private final String TAG = AnimationManager.class.getName();
	/**
	 * Guards barrierGeneration and the waits on condition in syncAnimationThreads.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();
	// Counts the barriers that have opened, so a waiting thread knows when its own one has.
	private int barrierGeneration = 0;
	/**
	 * Set by animateAll and called from the root animation thread, not from the UI thread.
	 */
	private IAnimationManagerCallback callback = null;
	
	/**
	 * Both methods run on the root animation thread: onAnimationStart after the start barrier
	 * opens when playback begins at index 0, and onAnimationFinish after the finish barrier once
	 * the root reached its last keyframe.
	 */
	public interface IAnimationManagerCallback {
		public void onAnimationStart();
		public void onAnimationFinish();
	}

	/**
	 * Keeps the given map itself, not a copy, and builds a new flag map with one false flag per
	 * key, dropping any flags from an earlier run.
	 */
	public void setAnimationDictionary(Map<Integer,AnimationView> inputAnimDict) {
		animationDictionary = inputAnimDict;
		animationThreadStatus = new HashMap<Integer,Boolean>();
		// Set up this animationThreadStatus Map with the same keys as animationDictionary
		for (Map.Entry<Integer, AnimationView> entry: animationDictionary.entrySet()) {
			Integer key = entry.getKey();
			animationThreadStatus.put(key,false);
		}
	}
	
	/**
	 * True when every flag is true, and also when the map is empty; it stops at the first false
	 * flag it finds. Called only under the lock.
	 */
	private boolean allAnimationThreadsReady() {
		for (Map.Entry<Integer,Boolean> entry: animationThreadStatus.entrySet()) {
			Integer key = entry.getKey();
			Boolean value = entry.getValue();
			if (value == false) {
				DebugLog("allAnimationThreadsReady: thread for view:%d isn't ready.",key);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Clears every flag so the next barrier starts with none ready; only the thread opening a
	 * barrier calls it, while holding the lock.
	 */
	private void resetAnimationThreadStatus() {
		for (Map.Entry<Integer,Boolean> entry: animationThreadStatus.entrySet()) {
			Integer key = entry.getKey();
			DebugLog("resetAnimationThreadStatus: reset for view:%d",key);
			entry.setValue(false);
		}
	}
	
	public void setActivityContext(Activity activity) {
		activityContext = activity;
	}
	
	/**
	 * Rewinds every animation set of every view to its first keyframe and first iteration.
	 * animateViewKeyframe advances animationIndex and skips a set once it equals the keyframe
	 * count, so without this rewind a finished set applies nothing.
	 */
	public void resetAnimationState() {
		Iterator<?> it = animationDictionary.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<Integer,AnimationView> pairs = (Map.Entry<Integer,AnimationView>)it.next();
	        AnimationView animView = pairs.getValue();
	        // rule name
	        DebugLog("resetAnimationState: " + pairs.getKey() + " = " + animView.cssElement.getName());
	        for (int animationSet = 0; animationSet < animView.animationViewSetList.size(); animationSet++) {
	         	AnimationViewSet animViewSet = animView.animationViewSetList.get(animationSet);
	         	animViewSet.animationIndex = 0;
	         	animViewSet.iterationIndex = 0;
	        }
	    }		
	}
	
	/**
	 * Walks the view tree depth-first on the caller's thread and starts an animateView thread for
	 * each tagged, non-zero view it reaches. depth only sets the tab indent of the log line. A
	 * view whose tag is missing from the dictionary ends the walk for its whole subtree, because
	 * the method returns before visiting children.
	 */
	private void animateAllChildrenOfView(final View view, int depth) {
		String prefix = "";
		
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				prefix += "\t";
			}
		}
		
		if (view == null) {
			Logs.e(TAG, "animateView: ERROR: view is invalid!");
			return;
		}

		if (view.getTag() == null) {
			Logs.e(TAG, "animateView: ERROR: view TAG is invalid!");
			return;
		}
		
		// The tag must be an Integer; any other type throws ClassCastException here.
		int searchTag = (Integer)view.getTag();
		AnimationView animView = animationDictionary.get(searchTag);
        if (animView == null) {
        	WarnLog("animateAllChildrenOfView: ERROR: animationDictionary doesn't contain key: %s", searchTag);
        	return;
        }
        
		// Tag 0 is the root, which animateAll already drives with its own thread, so no second
		// thread is started for it; its children are still visited below.
		if (view != null && (Integer)view.getTag() != 0) {
			DebugLog("%s animateAllChildrenOfView: %s tag:%d", prefix, view.getClass().getName(), view.getTag());
			Runnable animated = new Runnable() { 
				public void run() { 
					animateView(view); 
				} 
			};
			
			Thread childViewThread = new Thread(animated);
			childViewThread.start();
			// The thread is recorded after start, so it may already be running; if two views share
			// a tag, only the later thread stays in the map.
			animationThreadMap.put((Integer)view.getTag(), childViewThread);
		}
		
		if (view instanceof ViewGroup) {
			ViewGroup containerViewGroup = ((ViewGroup)view);
			for (int index = 0; index < containerViewGroup.getChildCount(); index++) {
				View containerView = containerViewGroup.getChildAt(index);
				animateAllChildrenOfView(containerView, depth + 1);
			}
		}
	}
	
	/**
	 * Runs on a child thread. It unrolls every set's keyframes over their iterations into a
	 * timetable, sorts and merges it, waits at the start barrier, then sleeps to each distinct
	 * time and applies the entries due then, and finally waits at the finish barrier. An interrupt
	 * while sleeping or at the start barrier ends the method at once.
	 */
	private void animateView(View view) {
		if (view == null) {
			Logs.e(TAG, "animateView: ERROR: view is invalid!");
			return;
		}
		
		if (view.getTag() == null) {
			Logs.e(TAG, "animateView: ERROR: view TAG is invalid!");
			return;
		}
		
		int searchTag = (Integer)view.getTag();
		
		AnimationView animView = animationDictionary.get(searchTag);
        if (animView == null) {
        	Logs.e(TAG, "animateView: ERROR: animationDictionary doesn't contain key: " + searchTag);
        	return;
        }
        
        DebugLog1("animateView viewTag:%d animationViewSetList.size:%d", view.getTag(),animView.animationViewSetList.size());

        List<AnimationUnrolledKeyframe> unrolledAnimationList = new ArrayList<AnimationUnrolledKeyframe>();
        List<AnimationUnrolledKeyframe> sortedUnrolledAnimationList;
        
        for (int animationSet = 0; animationSet < animView.animationViewSetList.size(); animationSet++) {
         	AnimationViewSet animViewSet = animView.animationViewSetList.get(animationSet);
         	List<AnimationSetting> animationKeyframes = animViewSet.keyframes;
	         DebugLog1("animateView viewTag:%d animationViewSet[%d] %s", view.getTag(), animationSet, animViewSet.animationName);
	         
         	// Each set has its own timeline, starting at its delay.
         	float animationTime = 0;
         	animationTime = animViewSet.delay;
         	
	      	for (int iterationIndex = 0; iterationIndex < animViewSet.iterationCount; iterationIndex++) {
	      		// Stops one short of the last keyframe. With 3 keyframes, delay 0.5 s, duration 1
	      		// s and 2 iterations, the entries are keyframes 0, 1, 0, 1 at 0.5, 1.5, 2.5 and
	      		// 3.5 s. An iterationCount of zero or less, or fewer than two keyframes, adds
	      		// nothing for the set.
	      		for (int animIndex = 0; animIndex < animationKeyframes.size() - 1; animIndex++) {
	      			DebugLog1("animateView ParseAnimation viewTag:%d set:%d keyframe:%d/%d iteration:%d/%d time:%.2fs", view.getTag(), 
	      																						animationSet, 
	      																						animIndex, 
	      																						animationKeyframes.size(), 
	      																						iterationIndex, 
	      																						animViewSet.iterationCount,
	      																						animationTime);
	      			
	      			AnimationUnrolledKeyframe unrolledKeyframe = new AnimationUnrolledKeyframe();
	         		unrolledKeyframe.animationTime = animationTime;
	      			AnimationSetting animSetting = animViewSet.keyframes.get(animIndex);
	      			
	      			// Aggregation later writes into the entry's cssParam, so the entry holds what
	      			// copy() returns rather than the keyframe's own field.
	      			unrolledKeyframe.cssParam = animSetting.cssParam.copy();
	      			
	      			// Every unrolled keyframe, across iterations too, sits one duration after the
	      			// previous one of the same set.
	      			animationTime += animViewSet.duration;
	      			
	      			unrolledAnimationList.add(unrolledKeyframe);
	      		}
	      	}
        }

        // Entries from different sets interleave here, and equal times keep their insertion order
        // because the sort is stable.
        sortedUnrolledAnimationList = sortAnimationUnrolledKeyframes(unrolledAnimationList);
      	
        DebugLog("animateView viewTag:%d unrolledAnimationList keyframes:%d", view.getTag(), unrolledAnimationList.size());
      	DebugLog("animateView viewTag:%d sorted keyframes:%d", view.getTag(), sortedUnrolledAnimationList.size());
      	  
      	float minAnimationTime = 0;
      	float maxAnimationTime = 0;
      	
      	// With no entries, both bounds stay 0 and the playing loop below is skipped.
      	if (sortedUnrolledAnimationList.size() > 0) {
      		minAnimationTime = sortedUnrolledAnimationList.get(0).animationTime;
      		maxAnimationTime = sortedUnrolledAnimationList.get(sortedUnrolledAnimationList.size() - 1).animationTime;
      	}
      	
     	DebugLog1("animateView minAnimationTime:%.2f", minAnimationTime);
      	DebugLog1("animateView maxAnimationTime:%.2f", maxAnimationTime);
      	
    	List<AnimationUnrolledKeyframe> aggregatedUnrolledAnimationList = aggregateSortedAnimationUnrolledKeyframes(sortedUnrolledAnimationList);
    	float masterTimeSec = 0f;
    	// animationTimeSec is the time being played, and nextAnimationTimeSec is the ceiling for
    	// finding the next one, reset to the maximum after each step.
    	float animationTimeSec = minAnimationTime;
    	float nextAnimationTimeSec = maxAnimationTime;
    	
    	int unrolledAnimationsPerformed = 0;
    	boolean completedFinalAnimation = false;
   		
   		DebugLog("animateView: thread for view %d is ready", view.getTag());
   		// Marks this thread ready and waits at the start barrier; if that wait is interrupted, the
   		// thread returns without playing and without reaching the finish barrier.
   		animationThreadStatus.put((Integer)view.getTag(), true);
   		
   		// animateView now synchronizes with animateAllChildrenOfView
   		if (syncAnimationThreads(view) == false) {
   			return;
   		}
   		
		DebugLog("animateView viewTag:%d START keyframes:%d", view.getTag(), aggregatedUnrolledAnimationList.size());

  		// The clock starts after the barrier, so all threads measure from about the same moment.
  		long startTimeMSec = System.currentTimeMillis();

  		if (aggregatedUnrolledAnimationList.size() > 0) {
  			// Each pass plays one distinct time, so completedFinalAnimation ends the loop before
  			// the counter can pass the entry count.
  			while (unrolledAnimationsPerformed <= aggregatedUnrolledAnimationList.size() &&
  				   completedFinalAnimation == false) {
  				
  				DebugLog1("animateView: animate waiting for next time index");
  				
  				long elapsedTimeMSec = System.currentTimeMillis() - startTimeMSec;
  				// Sleeps until this time is due and reads the clock again after each sleep; an
  				// interrupt ends the thread without the finish barrier.
  				while (elapsedTimeMSec < animationTimeSec * 1000) {
  					// Apparently sleep can also be interrupted by the animation stop signal
  					try {
  						float sleepTimeMSec = animationTimeSec * 1000 - elapsedTimeMSec;
  						// The cast truncates, so a remainder under 1 ms sleeps 0 ms and the clock
  						// is read again.
  						Thread.sleep((long) sleepTimeMSec);
  					} catch (InterruptedException e) {
  						DebugLog("animateView viewTag:%d thread interrupted at %d", view.getTag(), unrolledAnimationsPerformed);
  						return;
  					}
  					
  					elapsedTimeMSec = System.currentTimeMillis() - startTimeMSec;
  				}
  				masterTimeSec = animationTimeSec;
  				
  				// Perform the animation
  				for (int unrolledIndex = 0; unrolledIndex < aggregatedUnrolledAnimationList.size(); unrolledIndex++) {
  					AnimationUnrolledKeyframe unrolledKeyframe = aggregatedUnrolledAnimationList.get(unrolledIndex);

  					// Exact float match, which holds because each time played is taken from an
  					// entry's own value and a merged pair keeps the earlier entry's time.
  					if (unrolledKeyframe.animationTime == animationTimeSec) {
  						String prefixStr = String.format("animateView[%d] animate unrolledKeyframe[%d] time:%.2fs ",view.getTag(), unrolledIndex,unrolledKeyframe.animationTime);
  	  					DebugLog(prefixStr);
  	  					// The first set is passed whatever set the entry came from; it is read
  	  					// only in the window branch, which child views, having non-zero tags,
  	  					// never take.
  	  					animateKeyframeWithCSSParam(unrolledKeyframe.cssParam, view,animView, animView.animationViewSetList.get(0), prefixStr);
  					}
  				}
  				
  				
  				// Now, find next animation time index:
  				for (int unrolledIndex = 0; unrolledIndex < aggregatedUnrolledAnimationList.size(); unrolledIndex++) {
  					AnimationUnrolledKeyframe unrolledKeyframe = aggregatedUnrolledAnimationList.get(unrolledIndex);
  					
  	  				// Picks the smallest time above the one just played and no greater than
  	  				// maxAnimationTime. Example: with times 0.5, 1.5 and 2.5, after 0.5 the
  	  				// ceiling 2.5 drops to 1.5.
  	  				if (unrolledKeyframe.animationTime > animationTimeSec && unrolledKeyframe.animationTime <= nextAnimationTimeSec) {
  	  					nextAnimationTimeSec = unrolledKeyframe.animationTime;
  	  				}
  				}
  				
  				DebugLog1("animateView keyframe:%d nextAnimationTime:%.2f", unrolledAnimationsPerformed, nextAnimationTimeSec);
  				
  				// Ends after the largest time has been played; otherwise it moves to the next time
  				// and resets the ceiling for the next search.
  				if (animationTimeSec == maxAnimationTime) {
  					completedFinalAnimation = true;
  				}
  				else {
  					animationTimeSec = nextAnimationTimeSec;
  					nextAnimationTimeSec = maxAnimationTime;
  				}
  				
  				unrolledAnimationsPerformed++;
  			} // Keyframes
   		} // End of unrolledAnimationList.size() > 0
   		else {
  			DebugLog("animateView[" + view.getTag() + "] has no animations.");
   		}
  		
      	DebugLog("animateView[" + view.getTag() + "] FINISHED");

        // Marks ready again and waits at the finish barrier with the other threads; its result is
        // not needed since nothing follows.
        animationThreadStatus.put((Integer)view.getTag(), true);
		// animateView now synchronizes with animateAllChildrenOfView
		syncAnimationThreads(view);
	}

	/**
	 * Merges neighbours of a time-sorted list that are less than 0.01 s apart: the earlier entry
	 * takes the later one's non-null background X, background Y and opacity, keeps its own time
	 * and other fields, and the later entry is dropped. Merging goes in pairs only, so for 1.000,
	 * 1.005 and 1.008 s the first two merge and 1.008 is then compared with the entry after it.
	 * Input entries are edited in place.
	 */
	private List<AnimationUnrolledKeyframe> aggregateSortedAnimationUnrolledKeyframes(List<AnimationUnrolledKeyframe> sortedUnrolledAnimationList) {
		List<AnimationUnrolledKeyframe> unrolledAnimationList = new ArrayList<AnimationUnrolledKeyframe>();
		
		// Merge keyframes whose times are less than 0.01s apart
		DebugLog1("animateView aggregate unrolledKeyframes:%d", sortedUnrolledAnimationList.size());
      	
		for (int unrolledIndex = 0; unrolledIndex < sortedUnrolledAnimationList.size();) {
			AnimationUnrolledKeyframe unrolledKeyframe = sortedUnrolledAnimationList.get(unrolledIndex);

			DebugLog1("animateView aggregate unrolledKeyframe[%d] time:%.2f x:%d y:%d", unrolledIndex, 
					unrolledKeyframe.animationTime,
					unrolledKeyframe.cssParam.backgroundPositionX != null ? unrolledKeyframe.cssParam.backgroundPositionX.number().intValue() : -1,
					unrolledKeyframe.cssParam.backgroundPositionY != null ? unrolledKeyframe.cssParam.backgroundPositionY.number().intValue() : -1);
			
			if (unrolledIndex < sortedUnrolledAnimationList.size() - 1) {
				AnimationUnrolledKeyframe nextUnrolledKeyframe = sortedUnrolledAnimationList.get(unrolledIndex + 1);
				float timeDiff = nextUnrolledKeyframe.animationTime - unrolledKeyframe.animationTime;
				// The difference is never negative because the list is sorted, so entries with
				// equal times merge too.
				if (timeDiff < 0.01f) {
					if (nextUnrolledKeyframe.cssParam.backgroundPositionX != null) {
						unrolledKeyframe.cssParam.backgroundPositionX = nextUnrolledKeyframe.cssParam.backgroundPositionX;
					}
					if (nextUnrolledKeyframe.cssParam.backgroundPositionY != null) {
						unrolledKeyframe.cssParam.backgroundPositionY = nextUnrolledKeyframe.cssParam.backgroundPositionY;
					}
					if (nextUnrolledKeyframe.cssParam.opacity != null) {
						unrolledKeyframe.cssParam.opacity = nextUnrolledKeyframe.cssParam.opacity;
					}
					
					DebugLog1("animateView aggregate nextUnrolledKeyframe[%d] duplicate time:%.2f x:%d y:%d opacity:%f", unrolledIndex + 1, 
							nextUnrolledKeyframe.animationTime,
							nextUnrolledKeyframe.cssParam.backgroundPositionX != null ? nextUnrolledKeyframe.cssParam.backgroundPositionX.number().intValue() : -1,
							nextUnrolledKeyframe.cssParam.backgroundPositionY != null ? nextUnrolledKeyframe.cssParam.backgroundPositionY.number().intValue() : -1,
							nextUnrolledKeyframe.cssParam.opacity != null ? nextUnrolledKeyframe.cssParam.opacity.number().floatValue() : -1.0f);
					
					unrolledAnimationList.add(unrolledKeyframe);
					
					// Skips the merged entry, so it is neither kept nor compared with the one
					// after it.
					unrolledIndex += 2;
				}
				else {
					unrolledAnimationList.add(unrolledKeyframe);
					unrolledIndex++;
				}
			}
			else {
				// The last entry reaches here only when it was not merged into its predecessor.
				unrolledAnimationList.add(unrolledKeyframe);
				unrolledIndex++;
			}
		}
		
		
		return unrolledAnimationList;
	}
	
	/**
	 * Sorts the given list in place by ascending time, then returns a new list holding the same
	 * entries. Collections.sort is stable, so entries with equal times stay in their incoming
	 * order, which decides whose fields win when aggregation merges them.
	 */
	private List<AnimationUnrolledKeyframe> sortAnimationUnrolledKeyframes(List<AnimationUnrolledKeyframe> unsortedAnimationUnrolledKeyframes) {
		List<AnimationUnrolledKeyframe> sortedAnimationUnrolledKeyframes = new ArrayList<AnimationUnrolledKeyframe>();
		
		// Sort by animation time
		Collections.sort(unsortedAnimationUnrolledKeyframes, new Comparator<AnimationUnrolledKeyframe>() {

			public int compare(AnimationUnrolledKeyframe originKeyframe, AnimationUnrolledKeyframe targetKeyframe) {
				if (originKeyframe.animationTime == targetKeyframe.animationTime)
					return 0;
				
				return originKeyframe.animationTime < targetKeyframe.animationTime ? -1 : 1;
			}
		});
		
		sortedAnimationUnrolledKeyframes.addAll(unsortedAnimationUnrolledKeyframes);

		return sortedAnimationUnrolledKeyframes;
	}
	
	/**
	 * Starts a run: records the callback, starts the root thread for the given view under key 0,
	 * then walks the tree on the calling thread to start the child threads. The root thread may
	 * reach the start barrier before the children exist; it waits there until their flags are set.
	 */
	public void animateAll(final View view, IAnimationManagerCallback inputCallback) {
		this.callback = inputCallback;
		
		// A new map per run, so threads of an earlier run are out of reach of stopAllAnimations.
		animationThreadMap = new HashMap<Integer, Thread>();
		Runnable animated = new Runnable() { 
			public void run() { 
				animateParentView(view); 
			} 
		};
		Thread parentThread = new Thread(animated);
		parentThread.start();
		animationThreadMap.put(0, parentThread); // KEY = 0 indicates this is the PARENT_VIEW
		animateAllChildrenOfView(view,0);
	}
	
	/**
	 * Interrupts each recorded thread and does nothing before the first animateAll. Interpolation
	 * steps already posted to a Handler are not threads and keep running.
	 */
	public void stopAllAnimations() {
		DebugLog("AnimationManger: stopAllAnimations");
		if (animationThreadMap != null) {
			for (Map.Entry<Integer,Thread> entry : animationThreadMap.entrySet()) {
				Integer key = entry.getKey();
				Thread animationThread = entry.getValue();
				
				DebugLog("AnimationManger: stopAllAnimations: stopping thread for view:%d", key);
		   		animationThread.interrupt();
			}
		}
	}
	
	/**
	 * Barrier shared by all animation threads. A thread that finds another still not ready waits
	 * on the condition until this barrier opens, and the thread that finds every flag true clears
	 * the flags for the next barrier and wakes the rest. The check is made under the lock, so no
	 * wake-up is lost. It returns false only when the wait is interrupted, and callers then stop
	 * without animating.
	 */
	private boolean syncAnimationThreads(View view) {
   		boolean success = true;
   		
   		lock.lock(); // block until condition holds
   		try {
   			if (allAnimationThreadsReady() == false) {
   				// The generation read here is checked after each wake-up. Testing it, rather than
   				// the flags, matters because the opening thread resets the flags at once, so a
   				// flag test would keep woken threads waiting; the loop also absorbs spurious
   				// wake-ups.
   				int generation = barrierGeneration;
   				while (generation == barrierGeneration) {
   					condition.await();
   				}
   			} // Another thread has finished, wake them up!
   			else {
   				resetAnimationThreadStatus();
   				barrierGeneration++;
   				condition.signalAll();
   			}
   		} catch (InterruptedException e) {
   			DebugLog("syncAnimationThreads viewTag:%d thread interrupted", view.getTag());
   			// An interrupt during the wait, or one pending when await is entered, lands here, and
   			// the lock is still released in finally.
   			success = false;
   		} finally {
   			lock.unlock();
   		}
   		
   		return success;
	}
	
	/**
	 * Runs on the root thread. Each step posts one keyframe advance for every set to the UI
	 * thread, then sleeps until the end of that step's duration, measured from a single start time
	 * so delays do not pile up. Iterations repeat the steps after rewinding the indexes, and the
	 * finish barrier and onAnimationFinish follow only if the last keyframe index was reached.
	 */
	private void animateParentView(final View view) {
		if (view == null) {
			Logs.e(TAG, "animateParentView: ERROR: view is invalid!");
			return;
		}
		
		if (view.getTag() == null) {
			Logs.e(TAG, "animateParentView: ERROR: view TAG is invalid!");
			return;
		}
		
		int searchTag = (Integer)view.getTag();
		
		AnimationView animView = animationDictionary.get(searchTag);
        if (animView == null) {
        	Logs.e(TAG, "animateParentView: ERROR: animationDictionary doesn't contain key: " + searchTag);
        	return;
        }
        
        // The root needs at least one set; without one it returns before joining the start
        // barrier.
        if (animView.animationViewSetList.size() <= 0) {
         	Logs.e(TAG, "animateParentView: ERROR: animateParentView AnimationView for key: " + searchTag + " doesn't have animations!");
        	return;
        }
     	
        // Both indexes come from the AnimationView, and the loop below runs while the current
        // minimum is below the last frame.
        int animIndex = animView.findCurrentMinAnimationIndex(); 
        int lastAnimIndex = animView.findLastAnimationFrame();
        
        float masterTimeSec = 0f;
        float animDurationSpanSec = 0f;
      
      
        // The start barrier and onAnimationStart happen only when playback starts from index 0.
        if (animIndex == 0) {
        	DebugLog("animateParentView: thread for view %d is ready", view.getTag());
      		animationThreadStatus.put((Integer)view.getTag(), true);      		
      		if (syncAnimationThreads(view) == false) {
      			return;
      		}
      		if (callback != null) {
      			callback.onAnimationStart();
      		}

     		DebugLog("animateParentView[%d][%d:%d] START keyframes:xx", view.getTag(), animIndex, lastAnimIndex);
        }
        
      	long startTimeMSec = System.currentTimeMillis();
      	
        // -1 means repeat without end in the loop below.
        int minIterationCount = animView.findMinIterationCount();
        
        // In webapp 3.0 compatible notification mode an infinite iteration count is replaced
        // by a single iteration.
       	if (GarmezaGlobals.webapp_3_0_compatible_notification_mode == true && minIterationCount < 0)
       		minIterationCount = 1;
       	
      	DebugLog("animateParentView[%d][%d:%d] minIterationCount[%d]",view.getTag(), animIndex, lastAnimIndex, minIterationCount);
       	// Runs minIterationCount times, or without end for -1; a count of 0 or any other negative
       	// value runs no iteration.
       	for (int iterationIndex = 0; iterationIndex < minIterationCount || minIterationCount == -1; iterationIndex++) {
       		DebugLog("animateParentView[%d][%d:%d] Iteration[%d]",view.getTag(), animIndex, lastAnimIndex, iterationIndex);
       		while (animIndex < lastAnimIndex) {
     			animDurationSpanSec = animView.calculateAnimationDuration();

       			DebugLog("animateParentView[%d][%d:%d] time%.2f sec duration:%.2f sec",view.getTag(), animIndex, lastAnimIndex, masterTimeSec, animDurationSpanSec);
       			
       			// The keyframe is applied on the UI thread; this thread does not wait for it and
       			// goes on to time the step.
       			view.post(new Runnable() {
       				public void run() { 
       					animateViewKeyframe(view, 1); 
       				} 
       			});

       			// Accurate Frame Time, using time from previous iteration as offset
       			long elapsedTimeMSec = System.currentTimeMillis() - startTimeMSec;
       			float elapsedTimeSec = (float)elapsedTimeMSec / 1000.0f;
       			// Sleeps until masterTimeSec plus the duration, counted from startTimeMSec.
       			// Example: with 1 s steps, if the first step ends at 1.03 s, the second sleeps
       			// 0.97 s and still ends at 2 s. If that moment has already passed, there is no
       			// sleep.
       			if (elapsedTimeSec < masterTimeSec + animDurationSpanSec) {
        			// Apparently sleep can also be interrupted by the animation stop signal
        			try {
        				float sleepTimeSec = (masterTimeSec + animDurationSpanSec) - elapsedTimeSec;
        				Thread.sleep((long) (sleepTimeSec * 1000f));
        			} catch (InterruptedException e) {
        				DebugLog("animateParentView viewTag:%d thread interrupted at %d", view.getTag(),animIndex);
        				return;
        			}
       			}
       			// The running total of durations is the schedule's clock.
       			masterTimeSec += animDurationSpanSec;

       			// Read again from the AnimationView after each step; the loop ends once it reaches
       			// lastAnimIndex.
       			animIndex = animView.findCurrentMinAnimationIndex();
          	}// Animation frames
       		// Rewinds before every iteration but the last, so after the last one animIndex stays
       		// at or past lastAnimIndex and the finish block below runs.
       		if (iterationIndex + 1 < minIterationCount || minIterationCount == -1) {
       			animView.resetAnimationIndex();
       			animIndex = 0;
       		}
       	} // Iterations
      	
      	// Finishing requires the index to have reached the last frame; if no iteration ran and the
      	// index was below it, neither the finish barrier nor onAnimationFinish happens.
      	if (animIndex >= lastAnimIndex) {
          	DebugLog("animateParentView[" + view.getTag() + "][" + animIndex + "] FINISHED");

            animationThreadStatus.put((Integer)view.getTag(), true);
    		// animateView now synchronizes with animateAllChildrenOfView
    		syncAnimationThreads(view);
        	
        	if (callback != null) {
        		callback.onAnimationFinish();
        	}        	
      	}
	}
	
	/**
	 * Runs on the UI thread through view.post. It applies the keyframe at each set's current
	 * animationIndex and then advances that index by one, so each call moves every unfinished set
	 * forward by one keyframe; a set whose index equals its keyframe count is skipped. depth only
	 * indents the log.
	 */
	private void animateViewKeyframe(View view, int depth) {
		int searchTag = (Integer)view.getTag();
		AnimationView animView = animationDictionary.get(searchTag);
        if (animView == null) {
        	Logs.e(TAG, "animateViewKeyframe: ERROR: animationDictionary doesn't contain key: " + searchTag);
        	return;
        }
        String space = "";
        for (int i = 0; i < depth; i++) {
        	space += "\t";
        }
        
        if (animView.animationViewSetList.size() <= 0) {
        	Logs.e(TAG, space + "animateViewKeyframe[" + view.getTag() + "]: ERROR: animateViewKeyframe AnimationView for key: " + searchTag + " doesn't have animations!");
        	return;
        }
      
		for (int animationSet = 0; animationSet < animView.animationViewSetList.size(); animationSet++) {
			
			AnimationViewSet animViewSet = animView.animationViewSetList.get(animationSet);
	       	List<AnimationSetting> keyframes = animViewSet.keyframes;
	       	int animIndex = animViewSet.animationIndex;
	       	
	       	DebugLog(space + "animateViewKeyframe[" + view.getTag() + "][" + animIndex + "] keyframes:" + keyframes.size());
	       
	       	if (animIndex != keyframes.size()) {
	       		AnimationSetting anim = keyframes.get(animIndex);
	       		animateKeyframe(anim, view, animView, animViewSet, depth + 1);
	       		// Incremented after applying, so animateKeyframeWithCSSParam still sees the old
	       		// index, which is 0 for a set's first keyframe.
	       		animViewSet.animationIndex = animIndex + 1;
	       	}
		}
	}
	
	/**
	 * Builds the indented log prefix from the view tag and keyframe percentage, then passes the
	 * keyframe's parameters on.
	 */
	private void animateKeyframe(AnimationSetting anim, View currentView, AnimationView animView, AnimationViewSet animViewSet, int depth) {

       	String space = "";
       	String prefix = "";
       	
       	for (int i = 0; i < depth; i++) {
       		space += "\t";
       	}
       	
    	prefix = String.format("%sanimateKeyframe[%d][%.1f] ",space, currentView.getTag(), anim.percentage);
    	animateKeyframeWithCSSParam(anim.cssParam, currentView, animView, animViewSet, prefix);
	}
	

	/**
	 * Applies a keyframe's transform list to targetLayoutParams and returns that same object,
	 * which is null unless the view is tag 0 with a window. Scale reads wmlp's size, and translate
	 * reads wmlp's gravity and, for percentages, its size. Java passes haveWindowParentTransforms
	 * by value, so setting it here stays local, and the caller decides from the returned object.
	 */
	private WindowManager.LayoutParams animateKeyframeWithCSSParamTransforms(RuleCSSParameters cssParam, final View currentView, final AnimationView animView, final AnimationViewSet animViewSet, String prefix, boolean haveWindowParentTransforms, WindowManager.LayoutParams wmlp, WindowManager.LayoutParams targetLayoutParams) {

		for(int transIndex = 0; transIndex < cssParam.transforms.size(); transIndex++) {
    		CSSTransformParam cssTransParam = cssParam.transforms.get(transIndex);
    		String typeStr = cssTransParam.toString("");
    		DebugLog("%stransform[%d]: %s", prefix, transIndex, typeStr);
    		
    		// Reset per transform, so values from one transform never carry into the next.
    		float sx = 1.0f;
    		float sy = 1.0f;
    		int tx = 0;
    		int ty = 0;
    		
    		// Rotation is read and logged but changes nothing.
    		if (cssTransParam.transformType == CSSTransformEnumType.ROTATE) {
    			float degrees = cssTransParam.rotate.number().floatValue();
    			DebugLog("%srotate:%f", prefix, degrees);
    		}
    		
    		// SCALE sets both axes, while SCALE_X and SCALE_Y set one axis each.
    		if (cssTransParam.transformType == CSSTransformEnumType.SCALE ||
    			cssTransParam.transformType == CSSTransformEnumType.SCALE_X) {
        		sx = cssTransParam.scaleX.number().floatValue();
        		haveWindowParentTransforms = true;
    		}
    		
    		if (cssTransParam.transformType == CSSTransformEnumType.SCALE ||
        			cssTransParam.transformType == CSSTransformEnumType.SCALE_Y) {
        		sy = cssTransParam.scaleY.number().floatValue();
        		haveWindowParentTransforms = true;
    		}
    		
    		if (cssTransParam.transformType == CSSTransformEnumType.TRANSLATE ||
    			cssTransParam.transformType == CSSTransformEnumType.TRANSLATE_3D ||
    			cssTransParam.transformType == CSSTransformEnumType.TRANSLATE_X) {
    			// Translation reaches the window only for tag 0 with a window; for other views tx
    			// stays 0 and nothing moves.
    			if ((Integer)currentView.getTag() == 0 && animView.window != null) {
	    			if (cssTransParam.translateX != null) {
	    				// Percentages are of the window's width, so 50% of 400 px gives tx 200.
	    				// Units other than percent and px leave tx at 0.
	    				if (cssTransParam.translateX.unit() == NumberExpression.Unit.PERCENTAGE){
	    					int frameWidth = wmlp.width;
	    					tx = (int) (cssTransParam.translateX.number().floatValue() * 0.01f * (float)frameWidth);
	    					DebugLog("%stransform[%d] translateX %d", prefix, transIndex, tx);
	    				}
	    				else if (cssTransParam.translateX.unit() == NumberExpression.Unit.PX) {
	    					tx = cssTransParam.translateX.number().intValue();
	    	    			DebugLog("%stransform[%d] translateX %d", prefix, transIndex, tx);
	    				}
	    				haveWindowParentTransforms = true;
	    			}
	    			// When both translateX and translate3dX are set, the 3d value is the one kept.
	    			if (cssTransParam.translate3dX != null) {
	    				if (cssTransParam.translate3dX.unit() == NumberExpression.Unit.PERCENTAGE){
	    					int frameWidth = wmlp.width;
	    					tx = (int) (cssTransParam.translate3dX.number().floatValue() * 0.01f * (float)frameWidth);
	    					DebugLog("%stransform[%d] translate3dX %d", prefix, transIndex, tx);
	    				}
	    				else if (cssTransParam.translate3dX.unit() == NumberExpression.Unit.PX) {
	    					tx = cssTransParam.translate3dX.number().intValue();
	    	    			DebugLog("%stransform[%d] translate3dX %d", prefix, transIndex, tx);
	    				}
	    				haveWindowParentTransforms = true;
	    			}
    			}
    		}
    		if (cssTransParam.transformType == CSSTransformEnumType.TRANSLATE ||
        			cssTransParam.transformType == CSSTransformEnumType.TRANSLATE_3D ||
        			cssTransParam.transformType == CSSTransformEnumType.TRANSLATE_Y) {
    			if ((Integer)currentView.getTag() == 0 && animView.window != null) {
	    			if (cssTransParam.translateY != null) {
	    				if (cssTransParam.translateY.unit() == NumberExpression.Unit.PERCENTAGE){
	    					int frameHeight = wmlp.height;
	    					ty = (int) (cssTransParam.translateY.number().floatValue() * 0.01f * (float)frameHeight);
	    					DebugLog("%stransform[%d] translateY %d", prefix, transIndex, ty);
	    				}
	    				else if (cssTransParam.translateY.unit() == NumberExpression.Unit.PX) {
	    					ty = cssTransParam.translateY.number().intValue();
	    	    			DebugLog("%stransform[%d] translateY %d", prefix, transIndex, ty);
	    				}
	    				haveWindowParentTransforms = true;
	    			}
	    			if (cssTransParam.translate3dY != null) {
	    				if (cssTransParam.translate3dY.unit() == NumberExpression.Unit.PERCENTAGE){
	    					int frameHeight = wmlp.height;
	    					ty = (int) (cssTransParam.translate3dY.number().floatValue() * 0.01f * (float)frameHeight);
	    					DebugLog("%stransform[%d] translate3dY %d", prefix, transIndex, ty);
	    				}
	    				else if (cssTransParam.translate3dY.unit() == NumberExpression.Unit.PX) {
	    					ty = cssTransParam.translate3dY.number().intValue();
	    	    			DebugLog("%stransform[%d] translate3dY %d", prefix, transIndex, ty);
	    				}
	    				haveWindowParentTransforms = true;
	    			}
    			}
    		}
			// Skew has no effect.
			if (cssTransParam.transformType == CSSTransformEnumType.SKEW) {
				
			}
			
    		// Scale is measured from the window's current size and does not stack across
    		// transforms. Example: scale 1.5 on width 400 gives 600.
    		// Only the root window has layout params to scale.
    		if ((sx != 1.0f || sy != 1.0f) && wmlp != null) {
    			DebugLog("%stransform[%d] scale:%f x %f", prefix, transIndex, sx, sy);
    			if (sx != 1.0f) {
    				targetLayoutParams.width = (int) ((float)wmlp.width * sx);
    			}
    			if (sy != 1.0f) {
    				targetLayoutParams.height = (int) ((float)wmlp.height * sy);
    			}
    		}
    			
    		// Unlike scale, translations add up across transforms because they change
    		// targetLayoutParams.x and y in place. wmlp is non-null here, since tx and ty are
    		// non-zero only for tag 0 with a window.
    		if (tx != 0 || ty != 0) {
    			DebugLog("%stransform[%d] translate:%d x %d frame:",prefix,transIndex, tx, ty);

    			if (tx != 0) {
    				// Under left gravity x counts from the left edge, so adding moves the window
    				// right.
    				if ((wmlp.gravity & Gravity.LEFT) == Gravity.LEFT) {
    					targetLayoutParams.x += tx; // Move right
    				}
    				else if ((wmlp.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
    					// Under right gravity x counts inward from the right edge, so subtracting
    					// moves the window right. If none of the three horizontal gravities
    					// matches, x is left unchanged.
    					targetLayoutParams.x -= tx; // Move right
    				}
    				else if ((wmlp.gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
    					targetLayoutParams.x += tx; // Move right
    				}
    			}

    			if (ty != 0) {
    				// The same rule applies vertically: top and centre add, bottom subtracts, and
    				// any other gravity leaves y alone.
    				if ((wmlp.gravity & Gravity.TOP) == Gravity.TOP) {
    					targetLayoutParams.y += ty; // Move down
    				}
    				else if ((wmlp.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
    					targetLayoutParams.y -= ty; // Move down
    				}
    				else if ((wmlp.gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
    					targetLayoutParams.y += ty; // Move down
    				}
    			}
    		}
    		
		}
		// The same object as the argument, possibly changed; null stays null.
		return targetLayoutParams;
	}
	
	/**
	 * Applies one keyframe's CSS parameters to a view. For tag 0 with a window, top, left and
	 * transforms build a target window layout, which is set at once on the first keyframe and
	 * reached by timed interpolation on later ones. Background position and opacity apply to any
	 * view that has those values.
	 */
	private void animateKeyframeWithCSSParam(RuleCSSParameters cssParam, final View currentView, final AnimationView animView, final AnimationViewSet animViewSet, String prefix) {
		boolean haveWindowParentTransforms = false;
		WindowManager.LayoutParams wmlp = null;
		WindowManager.LayoutParams targetLayoutParams = null;

	    // Transforms
		if ((Integer)currentView.getTag() == 0 && animView.window != null) {
			// The target starts as a copy of the window's current layout, so fields left untouched
			// keep their values.
			wmlp = animView.window.getAttributes();
			targetLayoutParams = new WindowManager.LayoutParams();
			targetLayoutParams.copyFrom(wmlp);
		}
        // TRANSFORMS: RULE:BODY[Properties] [Top, Left]
        if ((cssParam.top != null || cssParam.left != null) &&
        		(Integer)currentView.getTag() == 0 && animView.window != null) {
        		if (cssParam.top != null) {
        			// top is an offset added to y, and 0 is ignored, while left below replaces x
        			// outright. Example: y 100 and top 20 give y 120, while left 20 sets x to 20.
        			int topOffset = cssParam.top.number().intValue();
        			if (topOffset != 0) {
        				targetLayoutParams.y += topOffset;
           				DebugLog("%s top:%d topOffset:%d",prefix, targetLayoutParams.y, topOffset);
           				haveWindowParentTransforms = true;
        			}
        		}
        		if (cssParam.left != null) {
        			targetLayoutParams.x = cssParam.left.number().intValue();
           			DebugLog("%sleft:%d",prefix, targetLayoutParams.x);
           			haveWindowParentTransforms = true;
        		}
        }
        
		if (cssParam.transforms.size() > 0) {
        	targetLayoutParams = animateKeyframeWithCSSParamTransforms(cssParam,currentView,animView,animViewSet,prefix,haveWindowParentTransforms, wmlp, targetLayoutParams);
        	// For tag 0 with a window, the returned object is the copy, never wmlp itself, so any
        	// non-empty transform list marks the window for update; for other views both are null
        	// and nothing is marked.
        	if (targetLayoutParams != wmlp) {
        		haveWindowParentTransforms = true;
        	}
        }
        
        // Compiled targetLayoutParams from the css top/left parameters and from css transform parameter
        if (targetLayoutParams != null)
        	DebugLog("%stargetLayoutParams: x:%d y:%d width:%d height:%d",prefix, targetLayoutParams.x, targetLayoutParams.y, targetLayoutParams.width, targetLayoutParams.height);
        
        if (haveWindowParentTransforms) {
        	// Special case:
        	// we don't need to do extra linear interpolation when we're animating the first frame.
        	if (animViewSet.animationIndex == 0) {
        		animView.window.setAttributes(targetLayoutParams);
        	}
        	else {
	   			// Later keyframes move there gradually, over calculateAnimationDuration seconds
	   			// converted to ms, starting from a copy of the window's current layout.
	   			float animationDurationSec = animView.calculateAnimationDuration();
	   			WindowManager.LayoutParams originLayoutParams = new WindowManager.LayoutParams();
	   			originLayoutParams.copyFrom(wmlp);
	   			animateWindowLinearInterpolation(animView.window, originLayoutParams, targetLayoutParams, animationDurationSec * 1000, 0f, 15.0f * 4f + 2.5f); // 62.5 ms per step, about 16 FPS
        	}
       	}
        
        // Background offsets are the negated CSS values, so position 64, 32 gives offsets -64,
        // -32. When both axes are set, one call updates them; otherwise only the axis present is
        // updated.
        if (cssParam.backgroundPositionX != null && cssParam.backgroundPositionY != null) {
        	int offsetX = cssParam.backgroundPositionX.number().intValue() * -1;
        	int offsetY = cssParam.backgroundPositionY.number().intValue() * -1;

        	animView.cssElement.getBackground().getImageRender().updateBackgroundOffset(offsetX, offsetY);
        	DebugLog("%sbackgroundPositionXY: %d %d", prefix, offsetX, offsetY);
        }
        else if (cssParam.backgroundPositionX != null) {
        	int offsetX = cssParam.backgroundPositionX.number().intValue() * -1;

        	animView.cssElement.getBackground().getImageRender().updateBackgroundOffsetX(offsetX);
        	DebugLog("%sbackgroundPositionX: %d", prefix, offsetX);
        }
        else if (cssParam.backgroundPositionY != null) {
         	int offsetY = cssParam.backgroundPositionY.number().intValue() * -1;
        	
         	animView.cssElement.getBackground().getImageRender().updateBackgroundOffsetY(offsetY);
        	DebugLog("%sbackgroundPositionY: %d", prefix, offsetY);
        }

        if (cssParam.opacity != null) {
        	final float opacity = cssParam.opacity.number().floatValue();
        	DebugLog("%sopacity: %f", prefix, opacity);
        	// Opacity is rendered on the UI thread through view.post, since child threads call
        	// this method too.
        	currentView.post(new Runnable() {
        		public void run() { 
        			animView.cssElement.renderWithOpacity(opacity); 
        		} 
        	});
        }
		
	}

	/**
	 * Schedules the first interpolation step one step duration from now, and the clock for the
	 * whole move starts here. new Handler() binds to the calling thread's Looper, which is the UI
	 * thread on the root's path through view.post.
	 */
	private void animateWindowLinearInterpolation(final Window window, final WindowManager.LayoutParams originLayoutParams, final WindowManager.LayoutParams targetLayoutParams, final float durationMSec, final float currentDurationMSec, final float stepDurationMSec) {
		final long startTime = System.currentTimeMillis();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() { 
			public void run() { 
				animateWindowLinearInterpolationHandler(window, originLayoutParams, targetLayoutParams, durationMSec, stepDurationMSec, startTime); 
			} 
		}, (int)stepDurationMSec);
	}
	/**
	 * allotedTimeMSec: total allotted time.
	 * stepDurationMSec: delay between interpolation steps.
	*/
	private void animateWindowLinearInterpolationHandler(final Window window, final WindowManager.LayoutParams originLayoutParams, final WindowManager.LayoutParams targetLayoutParams, final float allotedTimeMSec, final float stepDurationMSec, final long startTime) {

		boolean animate = false;
		
		// The window's own attributes object is edited and handed back through setAttributes.
		WindowManager.LayoutParams wmlp = window.getAttributes();
		
		long timeNow = System.currentTimeMillis();
		// Elapsed time is capped at the allotted time, so the fraction never exceeds 1. Example:
		// allotted 1000 ms, 250 ms elapsed, and x moving from 100 to 300 give a fraction of 0.25
		// and x 150. An allotted time of 0 makes the fraction NaN, which fails the test below and
		// goes straight to the final step.
		float elapsedTimeMSec = Math.min((float)(timeNow - startTime),allotedTimeMSec);
		float percentChange = elapsedTimeMSec / (allotedTimeMSec * 1.0f);
		float percentComplete = percentChange;
		
		DebugLog1("animateWindowLinearInterpolation: elapsedTimeMs:%.1f x:%d y:%d", elapsedTimeMSec, wmlp.x, wmlp.y);
		if (percentComplete < 1.00) {
			int yDiff = targetLayoutParams.y - originLayoutParams.y;
			
			if (yDiff != 0) {
				// Each field is computed from the origin, not from the previous step, so
				// truncation error does not build up; fields that do not change are left alone.
				wmlp.y = originLayoutParams.y + (int)(percentChange * (float)yDiff);
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f yO:%d yC:%d yT:%d", percentChange, originLayoutParams.y, wmlp.y, targetLayoutParams.y);
				animate = true;
			}
			
			int xDiff = targetLayoutParams.x - originLayoutParams.x;
			if (xDiff != 0) {
				wmlp.x = originLayoutParams.x + (int)(percentChange * (float)xDiff);
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f xDiff:%d xStep:%d", percentChange, xDiff, wmlp.x);
				animate = true;
			}
			
			int wDiff = targetLayoutParams.width - originLayoutParams.width;
			if (wDiff != 0) {
				wmlp.width = originLayoutParams.width + (int)(percentChange * (float)wDiff);
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f wDiff:%d wStep:%d", percentChange, wDiff, wmlp.width);
				animate = true;
			}
			
			int hDiff = targetLayoutParams.height - originLayoutParams.height;
			if (hDiff != 0) {
				wmlp.height = originLayoutParams.height + (int)(percentChange * (float)hDiff);
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f hDiff:%d hStep:%d", percentChange, hDiff, wmlp.height);
				animate = true;
			}
			// setAttributes is called only when some field changed.
			if (animate == true) {
				window.setAttributes(wmlp);
			}

			// Schedule the next interpolation step
			Handler handler = new Handler();
			// Rescheduled until the fraction reaches 1. Because progress comes from the clock,
			// slow steps end the move on time with fewer steps rather than later.
			handler.postDelayed(new Runnable() { 
				public void run() { 
					animateWindowLinearInterpolationHandler(window, originLayoutParams, targetLayoutParams, allotedTimeMSec, stepDurationMSec, startTime); 
				} 
			}, (long) stepDurationMSec);
		}
		else {									
			// Final step: snap to the target layout
			percentChange = 1f;

			// y is computed from the origin with a full fraction, which equals the target y, while
			// x, width and height are set straight to the target.
			int yDiff = targetLayoutParams.y - originLayoutParams.y;
			if (yDiff != 0) {
				wmlp.y = originLayoutParams.y + (int)(percentChange * (float)yDiff);
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f yO:%d yC:%d yT:%d", percentChange, originLayoutParams.y, wmlp.y, targetLayoutParams.y);
				animate = true;
			}
			
			// Compared with the window's current value, so a field already at its target is not
			// rewritten.
			int xDiff = targetLayoutParams.x - wmlp.x;
			if (xDiff != 0) {
				wmlp.x = targetLayoutParams.x;
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f xDiff:%d xStep:%d", percentChange, xDiff, wmlp.x);
				animate = true;
			}
			
			int wDiff = targetLayoutParams.width - wmlp.width;
			if (wDiff != 0) {
				wmlp.width = targetLayoutParams.width;
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f wDiff:%d wStep:%d", percentChange, wDiff, wmlp.width);
				animate = true;
			}

			int hDiff = targetLayoutParams.height - wmlp.height;
			if (hDiff != 0) {
				wmlp.height = targetLayoutParams.height;
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f hDiff:%d hStep:%d", percentChange, hDiff, wmlp.height);
				animate = true;
			}

			if (animate == true) {
				window.setAttributes(wmlp);
			}

			DebugLog1("animateWindowLinearInterpolation: finished animation at timediff:%d", timeNow - startTime);
		}
	}
	
	/**
	 * Verbose log when debugAnimationLevel is above 0; the message is always treated as a format
	 * string, even without arguments.
	 */
	private void DebugLog(String msg, Object... args) { 
		if (GarmezaGlobals.debugAnimationLevel > 0) {
			Logs.v(TAG,String.format(msg, args));
		}
	}
	/**
	 * Finer detail, logged only above level 1.
	 */
	private void DebugLog1(String msg, Object... args) { 
		if (GarmezaGlobals.debugAnimationLevel > 1) {
			Logs.v(TAG,String.format(msg, args)); 
		}
	}
	/**
	 * Warning, logged at the same threshold as DebugLog.
	 */
	private void WarnLog(String msg, Object... args) { 
		if (GarmezaGlobals.debugAnimationLevel > 0) {
			Logs.w(TAG,String.format(msg, args)); 
		}
	}
	
}
