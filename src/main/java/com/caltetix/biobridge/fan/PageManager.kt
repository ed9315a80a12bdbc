/*
 * A single shared instance, filled by BaseActivity in onCreate and emptied in onDestroy.
 */
package com.caltetix.biobridge.fan

import android.app.Activity
import java.util.Stack

/** The stack of open screens, so that logging out or leaving the app can close them all. */
class PageManager private constructor() {

    private val activities = Stack<Activity>()

    fun addActivity(activity: Activity) {
        // A screen already in the stack is not added twice.
        if (!activities.contains(activity)) activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAllActivity() {
        // Copied and cleared first, so removeActivity calls made as the screens are destroyed
        // never change the list being walked.
        val open = ArrayList(activities)
        activities.clear()
        for (activity in open) {
            // Screens already finishing are skipped.
            if (!activity.isFinishing) activity.finish()
        }
    }

    companion object {
        @JvmStatic
        val appManager: PageManager = PageManager()
    }
}
