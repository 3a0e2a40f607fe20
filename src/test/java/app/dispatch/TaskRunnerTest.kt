/*
 * Runs TaskRunner with each kind against a target object, synchronously on the test thread, and
 * asserts on the target's fields afterwards. Helpers build camera registries and a minimal font
 * file so that unbinding, removal and metadata loading can be observed. Several tests run a kind
 * twice, or run kinds meant to do nothing, to show that a repeated or unrelated kind leaves state
 * unchanged.
 */
package app.dispatch

import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.FontsContract
import androidx.camera.camera2.internal.B_2
import androidx.camera.camera2.internal.C_2
import androidx.camera.camera2.internal.compat.p_2
import androidx.camera.core.P_2
import androidx.camera.core.g0_2
import androidx.camera.core.m0_2
import androidx.camera.core.processing.SurfaceProcessorNode
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode
import androidx.concurrent.futures.h_2
import androidx.concurrent.futures.k_2
import androidx.core.util.a_2
import androidx.window.layout.i
import capture.CompleterHolder
import com.example.max.MainActivity
import dev.steenbakker.mobile_scanner.j_2
import dualprocessing.DualProcessingNode
import dualprocessing.DualSurfaceProcessorImpl
import emoji.FontMetadataLoader
import io.flutter.plugin.platform.PlatformViewsController
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import lifecycle.CameraKey
import lifecycle.CameraRegistry
import lifecycle.ProviderState
import lifecycle.RegisteredCamera
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import surfaceprocessing.OutputEdge
import surfaceprocessing.SurfaceOutputHandle
import surfaceprocessing.SurfaceProcessorImpl

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    /**
     * Returns the target itself, so a call can be chained straight into an assertion.
     */
    private fun <T : Any> run(kind: Int, target: T) = target.also { TaskRunner(kind, it).run() }

    @Test
    fun cachedImageIsAnalysedOnceAndThePostedOneCleared() {
        val cached = m0_2()
        // The analysis starts with a cached image in k0 and a posted one in l0.
        val analysis = run(14, P_2().apply { k0 = cached; l0 = m0_2() })
        // After two runs the cached image must have been analysed exactly once.
        assertEquals(listOf(cached), run(14, analysis).analysed)
        assertNull(analysis.l0)
    }

    @Test
    fun closingASurfaceOutputCompletesItsCloseCompleter() {
        // Kind 4 must complete the output's close completer.
        assertTrue(run(4, SurfaceOutputHandle().apply { closeCompleter = h_2(k_2()) }).closeCompleter!!.future.isDone)
    }

    @Test
    fun processorIsReleasedWhenNoOutputIsOpen() {
        // With no open outputs both processors must end released; kind 7 handles the dual
        // subclass.
        assertTrue(run(5, SurfaceProcessorImpl()).released && run(7, DualSurfaceProcessorImpl()).released)
    }

    @Test
    fun processorWithAnOpenOutputWaits() {
        // One open output keeps the processor unreleased, matching releaseIfReady's need for an
        // empty set.
        assertFalse(run(5, SurfaceProcessorImpl().apply { openOutputs.add(SurfaceOutputHandle()) }).released)
    }

    @Test
    fun everyOutputEdgeIsClosed() {
        val edges = listOf(OutputEdge(), OutputEdge())
        // Each node has one edge in its outputs map; kind 6 takes the plain node and kind 8 the
        // dual one.
        run(6, ProcessingNode().apply { outputs = SurfaceProcessorNode.Out().apply { put(1, edges[0]) } })
        run(8, DualProcessingNode().apply { outputs = DualSurfaceProcessorNode.Out().apply { put(1, edges[1]) } })
        assertTrue(edges.all { it.closed })
        // A node whose outputs is null must not throw.
        run(6, ProcessingNode())
    }

    private fun registry(vararg keys: CameraKey) = CameraRegistry().apply {
        // Each camera gets one use case, so unbinding is visible as an emptied list.
        for (key in keys) cameras[key] = RegisteredCamera(key).apply { useCases.add("preview") }
    }

    @Test
    fun providerShutdownUnbindsAndRemovesEveryCamera() {
        val registry = registry(CameraKey(), CameraKey())
        // The cameras are copied first because the registry is emptied by the run.
        val cameras = registry.cameras.values.toList()
        // Null keys means every camera is removed and every use case cleared.
        run(9, ProviderState(registry, null))
        assertTrue(registry.cameras.isEmpty() && cameras.all { it.useCases.isEmpty() })
    }

    @Test
    fun providerShutdownRemovesOnlyTheNamedCameras() {
        val (kept, named) = listOf(CameraKey(), CameraKey())
        val registry = registry(kept, named)
        // The second key was never registered, so only named is removed and the unknown key is
        // ignored.
        run(9, ProviderState(registry, setOf(named, CameraKey())))
        assertEquals(setOf(kept), registry.cameras.keys)
    }

    @Test
    fun cameraAccessPrioritiesChangeReachesTheCallback() {
        var changed = false
        // Kind 12 must forward a priorities change to the callback held in p_2.
        run(12, p_2(object : CameraManager.AvailabilityCallback() {
            override fun onCameraAccessPrioritiesChanged() {
                changed = true
            }
        }))
        assertTrue(changed)
    }

    @Test
    fun captureSessionStepsRun() {
        // Kinds 15, 16 and 17 each mark their target as run; C_2 inherits B_2's flag.
        assertTrue(run(15, g0_2()).ran && run(16, B_2()).ran && run(17, C_2()).ran)
    }

    @Test
    fun futuresAreCancelledOrCompleted() {
        val scheduler = Executors.newSingleThreadScheduledExecutor()
        // A one-hour delay keeps the scheduled future pending, so kind 2 can cancel it; kind 18
        // cancels a plain future.
        assertTrue(run(2, scheduler.schedule({}, 1, TimeUnit.HOURS)).isCancelled && run(18, k_2()).isCancelled)
        // Shutting down lets the scheduler's thread end after the test.
        scheduler.shutdown()
        val completed = run(3, h_2(k_2())).future
        // Kind 3 completes the future with null.
        assertTrue(completed.isDone && completed.get() == null)
    }

    @Test
    fun heldCompleterCompletesOnceThenIsDropped() {
        val completer = h_2(k_2())
        // Kind 24 completes the held completer and then clears the field.
        assertNull(run(24, CompleterHolder().apply { this.completer = completer }).completer)
        assertTrue(completer.future.isDone)
    }

    @Test
    fun taskRunsWithThreadPriorityMinusThree() {
        var priority = 0
        // The priority is read inside the task, so it shows what applies while the task runs.
        run(13, Runnable { priority = Process.getThreadPriority(Process.myTid()) })
        assertEquals(-3, priority)
    }

    @Test
    fun pendingWorkIsPerformedAndKindsZeroAndElevenDoNothing() {
        var performed = false
        run(1, PendingWork { performed = true })
        // Kinds 0 and 11 would reset performed if they ran the work, so performed staying true
        // shows they do not.
        run(0, PendingWork { performed = false })
        run(11, PendingWork { performed = false })
        assertTrue(performed)
    }

    @Test
    fun scannerFlagIsCleared() {
        // Kind 21 clears the flag m.
        assertFalse(run(21, j_2().apply { m = true }).m)
    }

    @Test
    fun platformViewsControllerRuns() {
        assertTrue(run(23, PlatformViewsController()).ran)
    }

    @Test
    fun consumerGetsALayoutWithoutDisplayFeatures() {
        var layout: Any? = null
        run(19, a_2 { layout = it })
        // The consumer must receive a layout whose display features list is empty.
        assertEquals(emptyList<Any>(), (layout as i).displayFeatures)
    }

    @Test
    fun runningActivityIsRecreatedAndAFinishingOneLeftAlone() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        run(10, activity)
        // Recreation is posted to the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(activity, controller.get())
        // A finishing activity must not be recreated.
        val finishing = controller.get().apply { finish() }
        run(10, finishing)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(finishing, controller.get())
    }

    /** Loads a font file whose table directory holds just a 'meta' table of [table]; returns what the callback got. */
    private fun load(resultCode: Int, file: File, table: ByteArray = byteArrayOf()): Any? {
        // Writes a 12-byte header with a table count of 1, then one 16-byte record at 12 with
        // checksum 0, offset 28 and the table's length, so the table starts at 12 + 16 = 28, where
        // B3.a slices it out.
        if (table.isNotEmpty()) file.writeBytes(ByteBuffer.allocate(28 + table.size).putInt(0x00010000).putShort(1)
            .position(12).putInt(0x6d657461).putInt(0).putInt(28).putInt(table.size).put(table).array())
        // The callback records the failure message or the loaded metadata, whichever arrives.
        var got: Any? = null
        val loader = FontMetadataLoader(RuntimeEnvironment.getApplication(), object : FontMetadataLoader.Callback {
            override fun onFailed(t: Throwable) { got = t.message }
            override fun onLoaded(metadata: EmojiMetadata) { got = metadata }
        }, FontsContract.FontInfo(Uri.fromFile(file), 0, null, 400, false, resultCode))
        run(22, loader)
        // Whether loading succeeded or failed, the callback must be dropped afterwards.
        assertNull(loader.callback)
        return got
    }

    @Test
    fun emojiFontLoadsWithItsMetaTable() {
        val loaded = load(0, File.createTempFile("emoji", ".ttf"), byteArrayOf(1, 2, 3, 4)) as EmojiMetadata
        assertNotNull(loaded.typeface)
        // The metadata list must equal exactly the four table bytes.
        assertEquals(ByteBuffer.wrap(byteArrayOf(1, 2, 3, 4)), loaded.metadataList)
    }

    @Test
    fun emojiFontFailuresReachTheCallback() {
        val missing = File(System.getProperty("java.io.tmpdir"), "missing-emoji.ttf")
        // With result code 1 the failure names the code, without needing the file.
        assertEquals("fetchFonts result is not OK. (1)", load(1, missing))
        // With code 0 the file is opened, so a missing file fails with the open message.
        assertEquals("Unable to open file.", load(0, missing))
    }
}
