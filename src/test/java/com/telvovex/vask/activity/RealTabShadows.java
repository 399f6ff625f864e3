/*
 * Robolectric shadows that let real framework tab code run and run a tab's child activities with
 * activity controllers. The empty shadows carry no implementations, so the framework's own code
 * runs for those classes. ChildActivities takes the place of LocalActivityManager: startActivity
 * builds a child the first time its id is used and resumes it, pausing the one shown before, while
 * the dispatch methods called from the parent move every child through pause, stop and destroy.
 * The maps and set record each child's lifecycle state, so a step is never run twice on the same
 * controller.
 */
package com.telvovex.vask.activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

/**
 * The host's part for tabbed screens: Robolectric fakes tab hosts, so empty shadows take the place of its own and
 * the framework's tabs run; the child activities of a tab are run by Robolectric's activity controllers.
 */
public class RealTabShadows {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Shares its maps between startActivity and the dispatch calls; a child is kept by id until
	 * dispatchDestroy.
	 */
	@Implements(LocalActivityManager.class)
	public static class ChildActivities {
		private final Map<String, ActivityController<? extends Activity>> children = new HashMap<String, ActivityController<? extends Activity>>();
		/**
		 * True only while a child is resumed, so pause and resume each run once per change.
		 */
		private final Map<String, Boolean> resumed = new HashMap<String, Boolean>();
		/**
		 * Ids of stopped children, which must restart before they can resume.
		 */
		private final Set<String> stopped = new HashSet<String>();
		private Activity parent;
		private String currentId;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// Switching tabs pauses the current child; starting the same id again does not pause
			// it.
			if (currentId != null && !currentId.equals(id)) {
				pause(currentId);
			}
			// A child found by id is reused, and the intent passed this time is not read.
			ActivityController<? extends Activity> child = children.get(id);
			if (child == null) {
				// The class comes from the intent's component; an unknown name throws
				// ClassNotFoundException to the caller.
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				child = Robolectric.buildActivity(type, intent);
				// Sets the activity's parent field and the shadow's, so code in the child sees the
				// tab activity as its parent.
				ReflectionHelpers.setField(child.get(), "mParent", parent);
				org.robolectric.Shadows.shadowOf(child.get()).setParent(parent); // getParent() reads the shadow's field
				// Brought up to started only; resuming is left to resume() so a stopped or paused
				// child follows the same path.
				child.create().start().postCreate(null);
				children.put(id, child);
			}
			currentId = id;
			resume(id);
			// The tab host shows the content of the window returned here.
			return child.get().getWindow();
		}

		/** A stopped child starts again first (onRestart, onStart), as the framework's moveToState does. */
		private void resume(String id) {
			// stopped.remove is true only for a stopped child, so restart runs once before
			// resuming.
			if (stopped.remove(id)) {
				children.get(id).restart();
			}
			if (!Boolean.TRUE.equals(resumed.get(id))) {
				children.get(id).resume().postResume();
				resumed.put(id, true);
			}
		}

		private void pause(String id) {
			if (Boolean.TRUE.equals(resumed.get(id))) {
				children.get(id).pause();
				resumed.put(id, false);
			}
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until a child has been started.
			return currentId == null ? null : children.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return children.containsKey(id) ? children.get(id).get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			if (currentId != null) {
				resume(currentId);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (currentId != null) {
				pause(currentId);
			}
		}

		@Implementation
		protected void dispatchStop() {
			// Every child is paused before it stops; stopped.add is false for a child already
			// stopped, so stop never runs twice.
			for (String id : children.keySet()) {
				pause(id);
				if (stopped.add(id)) {
					children.get(id).stop();
				}
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Stops everything first, so each child passes through pause and stop before it is
			// destroyed.
			dispatchStop();
			for (ActivityController<? extends Activity> child : children.values()) {
				child.destroy();
			}
			children.clear();
			stopped.clear();
		}
	}
}
