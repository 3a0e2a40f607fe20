// Stand-in for a task of ML Kit's barcode internals (com.google.android.gms), which no registry here serves.
package com.google.android.gms.internal.mlkit_vision_barcode

import android.app.Application

/** Kind 3 unregisters [callbacks] from [application]. */
class V(
    @JvmField val kind: Int,
    @JvmField val application: Application,
    @JvmField val callbacks: Application.ActivityLifecycleCallbacks,
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> application.unregisterActivityLifecycleCallbacks(callbacks)
        }
    }
}
