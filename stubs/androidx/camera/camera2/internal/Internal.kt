// Stand-in for androidx.camera.camera2.internal, which is served only by Google's Maven; its capture-session steps only record that they ran.
package androidx.camera.camera2.internal

import androidx.concurrent.futures.h_2

open class B_2 {
    @JvmField var ran = false

    fun a() {
        ran = true
    }
}

class C_2 : B_2()

/** A request-complete listener, [c] its completer. */
class o_2 {
    @JvmField var c: h_2? = null
}
