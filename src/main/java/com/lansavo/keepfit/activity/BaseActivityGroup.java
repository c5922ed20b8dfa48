/*
 * Hosts child activities inside one group screen: each child started through the local activity
 * manager is returned as its window's decor view for embedding, and the group's lifecycle is
 * forwarded so every child follows it. onCreate assigns the manager, so both view helpers need it
 * to have run first.
 */
package com.lansavo.keepfit.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 添加Activity进容器
 */
public abstract class BaseActivityGroup extends ActivityGroup {

    protected LocalActivityManager activityManager;

    protected View activityToView(Class<?> clz) {
        // The class's simple name is the child id, so two classes with equal simple names share
        // one id.
        Window window = activityManager.startActivity(clz.getSimpleName(), new Intent(BaseActivityGroup.this, clz));
        View view = window.getDecorView();
        view.setVisibility(View.VISIBLE);
        view.setFocusable(true);
        return view;
    }

    /**
     * The caller picks the id.
     */
    protected View intentToView(Intent intent, String name) {
        Window window = activityManager.startActivity(name, intent);
        View view = window.getDecorView();
        view.setVisibility(View.VISIBLE);
        view.setFocusable(true);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityManager = getLocalActivityManager();
        // Passing the saved state lets children restore theirs.
        activityManager.dispatchCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Children learn whether the whole group is finishing.
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityManager.dispatchDestroy(isFinishing());
    }

}
