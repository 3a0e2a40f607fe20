// Stand-in for androidx.camera.core.impl, which is served only by Google's Maven; it holds no camera device.
package androidx.camera.core.impl

import androidx.camera.core.m0_2
import androidx.concurrent.futures.h_2

import listenable.PendingResult

import support.DoneFuture

fun interface T_2 {
    fun b(reader: U_2)
}

open class U_2 {
    @JvmField val images = ArrayDeque<m0_2>()

    /** Returns the newest image and closes the older ones; null when none is queued. */
    open fun acquireLatestImage(): m0_2? {
        val latest = images.removeLastOrNull()
        images.forEach { it.close() }
        images.clear()
        return latest
    }
}

class y_2 {
    @JvmField var released = false

    /** No device is held, so the release is done at once. */
    fun release(): PendingResult {
        released = true
        return DoneFuture.NULL_RESULT
    }
}

/** The camera repository: [b] the cameras by id, [c] those releasing, [d] and [e] the deinit future and completer. */
class D_2 {
    @JvmField val a = Any()
    @JvmField val b = HashMap<String, y_2>()
    @JvmField val c = HashSet<y_2>()
    @JvmField var d: PendingResult? = null
    @JvmField var e: h_2? = null
}
