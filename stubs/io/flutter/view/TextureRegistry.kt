// Stand-in for the Flutter engine's io.flutter.view.TextureRegistry, which no registry here serves.
package io.flutter.view

import android.graphics.SurfaceTexture
import android.view.Surface

interface TextureRegistry {
    /** A [surface] on its own SurfaceTexture, sized [width] by [height]. */
    class SurfaceProducer {
        @JvmField var callback: Callback? = null
        @JvmField var width = 0
        @JvmField var height = 0
        @JvmField val surface = Surface(SurfaceTexture(0))

        fun setCallback(callback: Callback?) {
            this.callback = callback
        }

        fun setSize(width: Int, height: Int) {
            this.width = width
            this.height = height
        }

        interface Callback
    }
}
