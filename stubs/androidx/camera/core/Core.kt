// Stand-in for androidx.camera.core, which is served only by Google's Maven; it holds no camera device.
package androidx.camera.core

import android.util.Size
import android.view.Surface

import androidx.camera.core.impl.U_2
import androidx.core.util.a_2

import java.util.concurrent.Executor

fun interface D_2 {
    fun a(proxy: m0_2)
}

fun interface f0 {
    fun f(request: s0_2)
}

class m0_2 {
    @JvmField var closed = false

    fun close() {
        closed = true
    }
}

/** A capture node: [e] keeps the reader's latest image. */
class c0_2 {
    @JvmField val c = Any()
    @JvmField var w = 0
    @JvmField var image: m0_2? = null

    fun e(reader: U_2) {
        image = reader.acquireLatestImage()
    }
}

class s0_2(@JvmField val b: Size) {
    /** The stand-in camera draws nothing, so it hands the surface back at once. */
    fun a(surface: Surface, executor: Executor, consumer: a_2) {
        executor.execute { consumer.accept(surface) }
    }
}

/** CameraX: [a] its camera repository, [d] its executor, [n] its scheduler. */
class t_2(@JvmField val a: androidx.camera.core.impl.D_2, @JvmField val d: Executor) {
    @JvmField val n = Scheduler()

    class Scheduler {
        @JvmField var stopped = false

        fun e() {
            stopped = true
        }
    }
}

/** Image analysis: [k0] the cached image, [l0] the posted one. */
class P_2 {
    @JvmField val j0 = Any()
    @JvmField var k0: m0_2? = null
    @JvmField var l0: m0_2? = null
    @JvmField val analysed = ArrayList<m0_2>()

    fun f(image: m0_2) {
        analysed.add(image)
    }
}

class g0_2 {
    @JvmField var ran = false

    fun p() {
        ran = true
    }
}
