package com.valrorio.meridian.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.valrorio.meridian.internal.analytics.MeridianAnalytics;

/** Records an analytics session start when the app comes to the foreground and an end when it leaves it. */
public class AppLifecycleListener implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        MeridianAnalytics.event("session_start", MeridianAnalytics.Type.SESSION.getCategoryName());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        MeridianAnalytics.event("session_end", MeridianAnalytics.Type.SESSION.getCategoryName());
    }
}
