// Stand-in for the Flutter engine's io.flutter.util.ViewUtils, which no registry here serves.
package io.flutter.util

import android.view.View

object ViewUtils {
    fun interface ViewVisitor {
        fun run(view: View): Boolean
    }

    fun b(types: Array<Class<*>>, view: View): Boolean = types.any { it.isInstance(view) }
}
