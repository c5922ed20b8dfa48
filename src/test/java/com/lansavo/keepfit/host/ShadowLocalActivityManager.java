package com.lansavo.keepfit.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's missing part: Robolectric cannot run the activities that TabActivity and ActivityGroup
 * embed, so this builds each one with Robolectric, under its group as parent, and keeps its
 * controller (its decor view goes into the group's layout). As on a device, one of them is current:
 * it is resumed while the group is, and starting another one pauses it.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager realManager;
	/**
	 * One controller per id, built on the first start and kept while the manager lives.
	 */
	private final HashMap<String, ActivityController<? extends Activity>> controllers = new HashMap<String, ActivityController<? extends Activity>>();
	private String currentId;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = controllers.get(id);
		// Starting the current id again changes no lifecycle state.
		if (id.equals(currentId)) {
			return controller.get().getWindow();
		}
		// The outgoing activity is paused only if the group is resumed; otherwise it is already
		// paused.
		if (resumed && currentId != null) {
			controllers.get(currentId).pause();
		}
		if (controller == null) {
			// mParent is the activity that owns the group.
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			try {
				// Loaded through the parent's class loader, so the class is the sandbox's
				// instrumented one, as the parent's is.
				Class<? extends Activity> clz = Class.forName(intent.getComponent().getClassName(), true,
						parent.getClassLoader()).asSubclass(Activity.class);
				controller = Robolectric.buildActivity(clz, intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			shadowOf(controller.get()).setParent(parent);
			// Created and started, but not resumed: resume follows only while the group is
			// resumed.
			controller.create().start().postCreate(null);
			controllers.put(id, controller);
		}
		currentId = id;
		if (resumed) {
			controller.resume();
		}
		return controller.get().getWindow();
	}

	/** ActivityGroup and BaseActivityGroup both dispatch: the second call finds the state reached. */
	@Implementation
	protected void dispatchResume() {
		if (!resumed && currentId != null) {
			controllers.get(currentId).resume();
		}
		resumed = true;
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (resumed && currentId != null) {
			controllers.get(currentId).pause();
		}
		resumed = false;
	}

	@Implementation
	protected Activity getActivity(String id) {
		// Null for an id never started.
		return controllers.containsKey(id) ? controllers.get(id).get() : null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : controllers.get(currentId).get();
	}
}
