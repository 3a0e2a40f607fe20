package app.dispatch

import android.view.Surface

import androidx.core.util.a_2

/**
 * Handles a value handed back to a consumer; [kind] selects what is done with [target].
 */
class ConsumerDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : a_2 {

    /**
     * Kind 2 releases the Surface that the camera has handed back.
     */
    override fun accept(value: Any?) {
        when (kind) {
            2 -> {
                (target as Surface).release()
            }
        }
    }
}
