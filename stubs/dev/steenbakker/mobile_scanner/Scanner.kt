// Stand-in for the mobile_scanner Flutter plugin's classes, which no registry here serves.
package dev.steenbakker.mobile_scanner

import androidx.camera.core.s0_2

import io.flutter.view.TextureRegistry

class j_2 {
    @JvmField var m = false
}

class i(@JvmField val request: s0_2) : TextureRegistry.SurfaceProducer.Callback

fun interface d_2 {
    fun invoke(result: Any?)
}

fun interface e_2 {
    fun invoke(result: Any?)
}
