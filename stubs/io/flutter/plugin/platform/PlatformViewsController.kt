// Stand-in for the Flutter engine's PlatformViewsController, which no registry here serves; b only records that it ran.
package io.flutter.plugin.platform

class PlatformViewsController {
    @JvmField var ran = false

    companion object {
        @JvmStatic
        fun b(controller: PlatformViewsController) {
            controller.ran = true
        }
    }
}
