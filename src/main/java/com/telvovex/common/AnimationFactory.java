/*
 * Helpers for view animations: a listener base class with no-op callbacks, and a combined
 * move-and-shrink animation that runs once on the given view.
 */
package com.telvovex.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {
	/** Listener with empty bodies, for subclasses that need only one callback. */
	public static class TelvoVexAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** Moves the view from startXY to stopXY (offsets from its place), shrinking it to half. */
	public static void translateScaleView(int[] startXY, int[] stopXY, View view, Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		// Scales both axes from full size to half around the view's centre, with the pivot at 0.5
		// of its own size.
		set.addAnimation(new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		// Pixel offsets from the view's laid-out position, with x taken from index 0 and y from
		// index 1 of each array.
		set.addAnimation(new TranslateAnimation(startXY[0], stopXY[0], startXY[1], stopXY[1]));
		// Set on the AnimationSet, so the scale and the move share 800 ms.
		set.setDuration(800);
		set.setAnimationListener(listener);
		view.startAnimation(set);
	}
}
