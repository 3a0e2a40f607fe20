/*
 * Starts MainActivity under Robolectric, calls its channel handler from a worker thread and checks
 * that the not-implemented answer is queued for the main looper and delivered only there.
 */
package com.example.max

import android.os.Looper
import app.dispatch.ActionDispatcher
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsAndAnswersACallNotImplementedOnTheUiThread() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var answeredOn: Looper? = null
        val result = object : MethodChannel.Result {
            override fun notImplemented() {
                answeredOn = Looper.myLooper()
            }
        }
        // The worker is joined, so the call has returned before the assertions.
        thread { (activity.channel.handler as ActionDispatcher).onMethodCall(MethodCall("scan", null), result) }.join()
        // The answer is queued on the main looper and has not run yet.
        assertNull(answeredOn)
        shadowOf(Looper.getMainLooper()).idle()
        // Idling the main looper runs it, so the answer arrives on the main thread.
        assertSame(Looper.getMainLooper(), answeredOn)
    }
}
