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
 * embed, so this builds each one with Robolectric, under its group as parent, created, started and
 * resumed but not made visible (its decor view goes into the group's layout).
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager realManager;
	private final HashMap<String, Activity> activities = new HashMap<String, Activity>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Activity activity = activities.get(id);
		if (activity == null) {
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			try {
				Class<? extends Activity> clz = Class.forName(intent.getComponent().getClassName(), true,
						parent.getClassLoader()).asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(clz, intent);
				shadowOf(controller.get()).setParent(parent);
				activity = controller.create().start().postCreate(null).resume().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			activities.put(id, activity);
		}
		currentId = id;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : activities.get(currentId);
	}
}
