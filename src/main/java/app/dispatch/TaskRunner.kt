/*
 * Runs one of many small actions on a stored target when executed, with kind picking the action.
 * Kinds 0 and 11 do nothing, and any kind above 23 completes and clears a held completer. The
 * actions include closing processing outputs, releasing surface processors, unbinding and removing
 * cameras, recreating an activity and loading emoji font metadata. Font loading is done by a
 * private extension on FontMetadataLoader and reports its result through the loader's callback
 * while holding the loader's lock.
 */
package app.dispatch

import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.os.Trace
import android.provider.FontsContract

import androidx.camera.camera2.internal.B_2
import androidx.camera.camera2.internal.C_2
import androidx.camera.core.P_2
import androidx.camera.core.g0_2
import androidx.camera.core.processing.SurfaceProcessorNode
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode

import capture.CompleterHolder

import com.google.android.gms.internal.mlkit_vision_barcode.V
import com.google.android.gms.internal.mlkit_vision_common.B3
import com.google.android.gms.internal.mlkit_vision_common.T2
import com.google.android.gms.internal.mlkit_vision_common.p_2

import dualprocessing.DualProcessingNode
import dualprocessing.DualSurfaceProcessorImpl

import emoji.FontMetadataLoader

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController

import java.util.concurrent.ScheduledFuture

import lifecycle.ProviderState
import lifecycle.RegisteredCamera

import recreation.RecreateSupport
import recreation.RecreationCallbacks

import support.PostedTask

import surfaceprocessing.OutputEdge
import surfaceprocessing.SurfaceOutputHandle
import surfaceprocessing.SurfaceProcessorImpl

import typeface.TypefaceFactory

/**
 * Runs one of several small tasks on [target]; [kind] selects the task.
 */
class TaskRunner(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Nothing to run for this task.
            }

            1 -> {
                (target as PendingWork).perform()
            }

            // Passing true allows the task to be interrupted if it is already running.
            2 -> {
                (target as ScheduledFuture<*>).cancel(true)
            }

            3 -> {
                (target as androidx.concurrent.futures.h_2).a(null)
            }

            4 -> {
                (target as SurfaceOutputHandle).close()
            }

            // The release flag is set before releaseIfReady is called, so that call sees the
            // request.
            5 -> {
                val processor = target as SurfaceProcessorImpl
                processor.releaseRequested = true
                processor.releaseIfReady()
            }

            6 -> {
                // Null outputs mean nothing was produced, so nothing is closed. Otherwise every
                // edge in the map is closed.
                val outputs = (target as ProcessingNode).outputs as SurfaceProcessorNode.Out?
                if (outputs != null) {
                    for (edge in outputs.values) {
                        (edge as OutputEdge).close()
                    }
                }
            }

            // Same order as kind 5, applied to the dual-surface processor.
            7 -> {
                val processor = target as DualSurfaceProcessorImpl
                processor.releaseRequested = true
                processor.releaseIfReady()
            }

            8 -> {
                val outputs = (target as DualProcessingNode).outputs as DualSurfaceProcessorNode.Out?
                if (outputs != null) {
                    for (edge in outputs.values) {
                        (edge as OutputEdge).close()
                    }
                }
            }

            // Cameras are unbound before any are removed from the registry. The containsKey check
            // skips keys that are no longer registered. For example, with keys {A, B} and only A
            // registered, only A is removed.
            9 -> {
                val provider = target as ProviderState
                provider.unbindAll()
                val registry = provider.repository
                synchronized(registry.lock) {
                    // Without an explicit key set every registered camera is removed.
                    for (key in provider.keys ?: registry.cameras.keys) {
                        if (registry.cameras.containsKey(key)) {
                            registry.remove(registry.cameras[key] as RegisteredCamera)
                        }
                    }
                }
            }

            // A finishing activity is left alone. From API 28 (P) upward, recreate() is called
            // directly.
            10 -> {
                val activity = target as Activity
                if (!activity.isFinishing) {
                    val enqueueAction = RecreateSupport.mainHandler
                    val method = RecreateSupport.relaunchMethod
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        activity.recreate()
                    } else {
                        // Relaunches through the activity thread where possible; any failure falls back to recreate().
                        if ((sdkInt != Build.VERSION_CODES.O && sdkInt != Build.VERSION_CODES.O_MR1 || method != null) &&
                            (RecreateSupport.stopActivityMethod != null || RecreateSupport.legacyStopActivityMethod != null)
                        ) {
                            try {
                                // The token and activity thread are read reflectively. If either
                                // is null, control falls through to the plain recreate() at the
                                // end.
                                val token = RecreateSupport.tokenField.get(activity)
                                if (token != null) {
                                    val activityThread = RecreateSupport.activityThreadField.get(activity)
                                    if (activityThread != null) {
                                        val application = activity.application
                                        // The lifecycle callbacks are registered, and a task
                                        // holding the token is posted, before the relaunch starts.
                                        val lifecycleCallbacks = RecreationCallbacks(activity)
                                        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
                                        enqueueAction.post(PostedTask(3, lifecycleCallbacks, token))
                                        try {
                                            if (sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1) {
                                                // Only API 26 and 27 (O and O_MR1) relaunch through
                                                // the reflective method with fixed arguments. Other
                                                // levels below P call recreate() while the callbacks
                                                // are registered.
                                                method.invoke(
                                                    activityThread,
                                                    token,
                                                    null,
                                                    null,
                                                    0,
                                                    false,
                                                    null,
                                                    null,
                                                    false,
                                                    false,
                                                )
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            // Posted in finally, so this task is queued whether or
                                            // not the relaunch throws. If it does throw, the outer
                                            // catch then leads to a second, plain recreate().
                                            enqueueAction.post(V(3, application, lifecycleCallbacks))
                                        }
                                        // Returning here prevents the fallback recreate() below
                                        // from running after a successful relaunch.
                                        return
                                    }
                                }
                            } catch (e: Throwable) {
                                // Falls back to a plain recreate below.
                            }
                        }
                        activity.recreate()
                    }
                }
            }

            11 -> {
                // Nothing to run for this task.
            }

            12 -> {
                (target as androidx.camera.camera2.internal.compat.p_2).b.onCameraAccessPrioritiesChanged()
            }

            13 -> {
                val task = target as Runnable
                // A priority of -3 is higher than the default of 0. It applies to the calling
                // thread and is not reset after the task returns.
                android.os.Process.setThreadPriority(-3)
                task.run()
            }

            14 -> {
                // Under the j0 lock, l0 is cleared, and k0 is cleared before its old value is
                // passed to f. A pending value is therefore handed on only once.
                val analysis = target as P_2
                synchronized(analysis.j0) {
                    analysis.l0 = null
                    val pending = analysis.k0
                    if (pending != null) {
                        analysis.k0 = null
                        analysis.f(pending)
                    }
                }
            }

            15 -> {
                (target as g0_2).p()
            }

            16 -> {
                val configureAndCreateCaptureSessionBlock = target as B_2
                configureAndCreateCaptureSessionBlock.a()
            }

            17 -> {
                val configureAndCreateCaptureSessionBlock = target as C_2
                configureAndCreateCaptureSessionBlock.a()
            }

            18 -> {
                (target as androidx.concurrent.futures.k_2).cancel(true)
            }

            19 -> {
                (target as androidx.core.util.a_2).accept(androidx.window.layout.i(emptyList()))
            }

            // Answers the channel call as not implemented.
            20 -> {
                (target as MethodChannel.Result).notImplemented()
            }

            21 -> {
                (target as dev.steenbakker.mobile_scanner.j_2).m = false
            }

            22 -> {
                (target as FontMetadataLoader).loadEmojiFont()
            }

            23 -> {
                PlatformViewsController.b(target as PlatformViewsController)
            }

            else -> {
                // The completer is completed with null and then cleared, so running this again
                // does nothing.
                val holder = target as CompleterHolder
                val completer = holder.completer
                if (completer != null) {
                    completer.a(null)
                    holder.completer = null
                }
            }
        }
    }

    /**
     * Returns at once if no callback is set, checked under the lock. Any failure from here on,
     * including an exception from onLoaded or cleanUp, reaches the catch block. The catch reports
     * the failure through onFailed and calls cleanUp again.
     */
    private fun FontMetadataLoader.loadEmojiFont() {
        synchronized(lock) {
            if (callback == null) return
        }

        try {
            val fontResult = retrieveFontInfo()
            val resultCode = fontResult.resultCode
            if (resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                // Waits until the lock is free before checking the result.
                synchronized(lock) {}
            }
            // Any code but OK, including FONT_UNAVAILABLE once the wait is over, ends in the catch
            // block and is reported through callback.onFailed.
            if (resultCode != FontsContract.Columns.RESULT_CODE_OK) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            // Trace sections are ended in finally blocks so they stay balanced on failure. The
            // outer section wraps two sequential inner ones: typeface creation and metadata
            // creation.
            val metadata = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                Trace.beginSection(T2.f("TypefaceCompat.createFromFontInfo"))
                val typeface = try {
                    TypefaceFactory.impl.createFromFontInfo(context, arrayOf(fontResult), Typeface.NORMAL)
                } finally {
                    Trace.endSection()
                }
                val mappedByteBuffer = p_2.d(context, fontResult.uri)
                // A missing buffer or typeface becomes an exception that ends in onFailed.
                if (mappedByteBuffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    EmojiMetadata(typeface, B3.a(mappedByteBuffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The callback is re-read under the lock. If it was cleared meanwhile, nothing is
            // reported, but cleanUp still runs.
            synchronized(lock) {
                callback?.onLoaded(metadata)
            }
            cleanUp()
        } catch (t: Throwable) {
            synchronized(lock) {
                callback?.onFailed(t)
            }
            cleanUp()
        }
    }
}
