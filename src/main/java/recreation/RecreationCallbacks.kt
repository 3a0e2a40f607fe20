/*
 * Watches one activity through application lifecycle callbacks and sets destroyed once that
 * activity, and no other, is destroyed. token has no writer here; PostedTask kind 3 stores its
 * value into it.
 */
package recreation

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Keeps the [token] of [activity] while it is recreated and notes when it is [destroyed]. */
class RecreationCallbacks(@JvmField val activity: Activity) : Application.ActivityLifecycleCallbacks {
    @JvmField var token: Any? = null
    @JvmField var destroyed = false

    override fun onActivityDestroyed(activity: Activity) {
        // An identity check, so destruction of any other activity leaves the flag unchanged.
        if (activity === this.activity) {
            destroyed = true
        }
    }

    /**
     * Every other lifecycle event is ignored.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
