package com.talroro.weather.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the activity in front, set as soon as one is created and again whenever one resumes.
 */
object ALListener : Application.ActivityLifecycleCallbacks {
    lateinit var currentActivity: Activity
        private set

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
