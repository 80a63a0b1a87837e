/*
 * Wraps Android framework calls so callers need not check API levels themselves. Some methods
 * branch on Build.VERSION.SDK_INT and fall back to older APIs, while others forward directly to
 * the newer platform call. The object holds no state, so its methods can be called in any order.
 */
package app.platform

import android.app.Activity
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.accessibility.AccessibilityNodeInfo

object PlatformCompat {
    fun canScheduleExactAlarms(context: Context): Boolean {
        // Before Android 12 there is no exact-alarm permission to query, so true is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.canScheduleExactAlarms()
        } else true
    }

    /**
     * The returned scheduler only sees and manages jobs in this named namespace.
     */
    fun forWorkNamespace(scheduler: JobScheduler): JobScheduler =
        scheduler.forNamespace("androidx.work.systemjobscheduler")

    fun getScrollInDirectionAction(): AccessibilityNodeInfo.AccessibilityAction =
        AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION

    fun getAxisVelocity(
        velocityTracker: VelocityTracker,
        axis: Int
    ): Float =
        velocityTracker.getAxisVelocity(axis)

    fun getBoundsInWindow(
        node: AccessibilityNodeInfo,
        outBounds: Rect
    ) {
        node.getBoundsInWindow(outBounds)
    }

    fun getContainerTitle(node: AccessibilityNodeInfo): CharSequence? =
        node.containerTitle

    /**
     * Callers pass source before axis, but the framework takes (deviceId, axis, source), so the
     * arguments are reordered here.
     */
    fun getScaledMaximumFlingVelocity(
        viewConfiguration: ViewConfiguration,
        deviceId: Int,
        source: Int,
        axis: Int
    ): Int =
        viewConfiguration.getScaledMaximumFlingVelocity(deviceId, axis, source)

    /**
     * Same argument reordering as the maximum fling velocity wrapper.
     */
    fun getScaledMinimumFlingVelocity(
        viewConfiguration: ViewConfiguration,
        deviceId: Int,
        source: Int,
        axis: Int
    ): Int =
        viewConfiguration.getScaledMinimumFlingVelocity(deviceId, axis, source)

    fun isAccessibilityDataSensitive(node: AccessibilityNodeInfo): Boolean =
        node.isAccessibilityDataSensitive

    fun restartAppWithRoute(context: Context, route: String?) {
        // With no launchable activity for this package, the method returns without restarting
        // anything.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return

        // setFlags replaces any flags already on the intent. NEW_TASK is needed because the
        // context may not be an Activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (route != null) {
            launchIntent.putExtra("route", route)
        }

        // On Android 14 and later, the start is given an options bundle that allows the background
        // activity start mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val options = ActivityOptions.makeBasic().apply {
                setPendingIntentBackgroundActivityStartMode(
                    ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                )
            }
            context.startActivity(launchIntent, options.toBundle())
        } else {
            context.startActivity(launchIntent)
        }
    }

    fun setShowWhenLocked(activity: Activity, showWhenLocked: Boolean) {
        // Android 8.1 and later use the Activity method. Older versions toggle the window flag
        // instead, which does nothing if the window is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(showWhenLocked)
        } else if (showWhenLocked) {
            activity.window?.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        } else {
            activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
    }

    /**
     * Lint's API check is suppressed, so callers must only use this where setShareIdentityEnabled
     * exists.
     */
    @Suppress("NewApi")
    fun disableShareIdentity(options: ActivityOptions) {
        options.setShareIdentityEnabled(false)
    }
}
