/*
 * Runs PlatformCompat's wrappers against Robolectric's framework fakes. Each test arranges shadow
 * state first, then calls the wrapper and reads the result back through the shadow or the real
 * object. A custom VelocityTracker shadow is enabled only for the fling test.
 */
package app.platform

import android.app.*
import android.app.job.*
import android.content.*
import android.graphics.Rect
import android.hardware.input.InputManager
import android.view.*
import android.view.accessibility.AccessibilityNodeInfo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*

// Robolectric's tracker computes X and Y only: answer the asked axis from them.
@Implements(VelocityTracker::class)
class AxisVelocityShadow : ShadowVelocityTracker() {
    // Any axis other than Y, X included, is answered with the X velocity.
    @Implementation
    fun getAxisVelocity(axis: Int) = if (axis == MotionEvent.AXIS_Y) yVelocity else xVelocity
}

@RunWith(RobolectricTestRunner::class)
class PlatformCompatTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun canScheduleExactAlarmsFollowsAlarmManager() {
        // The flag is static shadow state, so it is set before each check and the result must
        // follow it.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        assertFalse(PlatformCompat.canScheduleExactAlarms(app))
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        assertTrue(PlatformCompat.canScheduleExactAlarms(app))
    }

    @Test
    fun forWorkNamespaceKeepsJobsApart() {
        val scheduler = app.getSystemService(JobScheduler::class.java)!!
        val work = PlatformCompat.forWorkNamespace(scheduler)
        // Job 1 is scheduled only through the namespaced view.
        work.schedule(JobInfo.Builder(1, ComponentName(app, "app.Job")).build())
        assertEquals(1, work.allPendingJobs.single().id)
        // An empty default scheduler shows the namespace keeps its jobs apart.
        assertTrue(scheduler.allPendingJobs.isEmpty())
    }

    @Test
    fun accessibilityReads() {
        val node = AccessibilityNodeInfo()
        val bounds = Rect(1, 2, 3, 4)
        // Each field is set directly on the node, so the wrapper reads can be compared with known
        // values.
        node.setBoundsInWindow(bounds)
        node.containerTitle = "List"
        node.isAccessibilityDataSensitive = true
        val out = Rect()
        PlatformCompat.getBoundsInWindow(node, out)
        assertEquals(bounds, out)
        assertEquals("List", PlatformCompat.getContainerTitle(node))
        assertTrue(PlatformCompat.isAccessibilityDataSensitive(node))
        val scroll = PlatformCompat.getScrollInDirectionAction()
        assertEquals(android.R.id.accessibilityActionScrollInDirection, scroll.id)
    }

    @Test
    @Config(shadows = [AxisVelocityShadow::class])
    fun flingLimitsAndAxisVelocity() {
        val touch = InputDevice.SOURCE_TOUCHSCREEN
        val x = MotionEvent.AXIS_X
        // Registers device 7 as a touchscreen with an X range of 0 to 1080, so the lookup by
        // device id, source and axis finds a matching range.
        shadowOf(app.getSystemService(InputManager::class.java)).addInputDevice(
            InputDeviceBuilder.newBuilder().setId(7).setSources(touch)
                .addMotionRange(x, touch, 0f, 1080f, 0f, 0f, 1f).build()
        )
        val config = ViewConfiguration.get(app)
        assertEquals(8000, PlatformCompat.getScaledMaximumFlingVelocity(config, 7, touch, x))
        assertEquals(50, PlatformCompat.getScaledMinimumFlingVelocity(config, 7, touch, x))

        val tracker = VelocityTracker.obtain()
        // Action 2 is a move, and each step adds 10 ms, 10 px on X and 2 px on Y. With units of
        // 1000 that gives 10/10*1000 = 1000 px/s on X and 2/10*1000 = 200 px/s on Y.
        for (step in 0..4) tracker.addMovement(MotionEvent.obtain(0, step * 10L, 2, step * 10f, step * 2f, 0))
        tracker.computeCurrentVelocity(1000)
        assertEquals(1000f, PlatformCompat.getAxisVelocity(tracker, x), 1f)
        assertEquals(200f, PlatformCompat.getAxisVelocity(tracker, MotionEvent.AXIS_Y), 1f)
    }

    @Test
    fun restartAppWithRouteStartsTheLauncherActivityIfAny() {
        // No activity answers MAIN with LAUNCHER yet, so nothing is started.
        PlatformCompat.restartAppWithRoute(app, "settings")
        assertNull(shadowOf(app).nextStartedActivity)

        val main = ComponentName(app, "app.Main")
        val packages = shadowOf(app.packageManager)
        packages.addActivityIfNotPresent(main)
        packages.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        PlatformCompat.restartAppWithRoute(app, "settings")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(main, started.component)
        // The flags must equal NEW_TASK alone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
        assertEquals("settings", started.getStringExtra("route"))
    }

    @Test
    fun setShowWhenLockedOnThenOff() {
        // setup drives the activity through its lifecycle before the flag is toggled.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlatformCompat.setShowWhenLocked(activity, true)
        assertTrue(shadowOf(activity).showWhenLocked)
        PlatformCompat.setShowWhenLocked(activity, false)
        assertFalse(shadowOf(activity).showWhenLocked)
    }

    @Test
    fun disableShareIdentity() {
        // Enabling it first makes the false result show that the call turned it off.
        val options = ActivityOptions.makeBasic().setShareIdentityEnabled(true)
        PlatformCompat.disableShareIdentity(options)
        assertFalse(options.isShareIdentityEnabled)
    }
}
