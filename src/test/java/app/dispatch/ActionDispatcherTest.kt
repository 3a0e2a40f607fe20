/*
 * Runs ActionDispatcher under Robolectric with a kind number and a target, then checks through the
 * target's own fields what the called entry point did. Images, readers, repositories and
 * completers are plain objects with visible flags, so each test can assert closing, releasing or
 * completion directly. Timing-sensitive cases poll briefly instead of relying on a fixed order of
 * threads.
 */
package app.dispatch

import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.camera.camera2.internal.o_2
import androidx.camera.core.D_2
import androidx.camera.core.c0_2
import androidx.camera.core.impl.D_2 as Repository
import androidx.camera.core.impl.U_2
import androidx.camera.core.impl.y_2
import androidx.camera.core.m0_2
import androidx.camera.core.s0_2
import androidx.camera.core.t_2
import androidx.concurrent.futures.h_2
import androidx.concurrent.futures.k_2
import dev.steenbakker.mobile_scanner.d_2
import dev.steenbakker.mobile_scanner.e_2
import dev.steenbakker.mobile_scanner.i
import dev.steenbakker.mobile_scanner.j_2
import io.flutter.view.TextureRegistry
import lifecycle.FutureProducer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import scanner.ScannerHandle
import support.DoneFuture
import surfaceprocessing.PendingSurface
import surfaceprocessing.SurfaceOutputHandle
import tasks.TaskResult

@RunWith(RobolectricTestRunner::class)
class ActionDispatcherTest {
    /**
     * Images are queued oldest first, so acquireLatestImage returns the last argument and closes
     * the others.
     */
    private fun reader(vararg images: m0_2) = U_2().apply { this.images.addAll(images) }

    @Test
    fun previewSurfaceIsSizedHandedOverAndReleasedWhenHandedBack() {
        val producer = TextureRegistry.SurfaceProducer()
        val request = s0_2(Size(640, 480))
        // The threads alive before the call are noted, so only threads started by the call are
        // checked later.
        val before = Thread.getAllStackTraces().keys
        ActionDispatcher(j_2(), producer).f(request)
        // The producer's callback must carry the very request that was passed in.
        assertSame(request, (producer.callback as i).request)
        // The producer must be sized to the request's 640 by 480.
        assertEquals(listOf(640, 480), listOf(producer.width, producer.height))
        // Polls up to 100 times at 10 ms, about one second, for the handed-back surface to be
        // released.
        for (wait in 1..100) if (producer.surface.isValid) Thread.sleep(10)
        assertFalse(producer.surface.isValid)
        // Threads named with the default executor prefix "pool-" that appeared during the call
        // must end, so no executor is left running.
        val idle = { Thread.getAllStackTraces().keys.filter { it !in before && it.name.startsWith("pool-") } }
        for (wait in 1..100) if (idle().isNotEmpty()) Thread.sleep(10)
        assertEquals(emptyList<Thread>(), idle())
    }

    @Test
    fun imageReachesTheTargetNode() {
        val image = m0_2()
        var got: m0_2? = null
        // Kind 1 with a consumer target must hand the image on unchanged.
        ActionDispatcher(1, D_2 { got = it }).a(image)
        assertSame(image, got)
    }

    @Test
    fun strayImageIsClosedAndLogged() {
        val image = m0_2()
        // The reader returns image and closes the older one itself; the test then requires kind 0
        // to close image too and log exactly one CaptureNode line ending in its string.
        ActionDispatcher(0, Any()).b(reader(m0_2(), image))
        assertTrue(image.closed)
        assertTrue(ShadowLog.getLogsForTag("CaptureNode").single().msg.endsWith("$image"))
    }

    @Test
    fun noStrayImageOrAFailingReaderDoesNothing() {
        // An empty reader yields null, so there is nothing to close or log.
        ActionDispatcher(0, Any()).b(reader())
        // A throwing reader must not escape b, since an exception would fail the test before the
        // log check.
        ActionDispatcher(0, Any()).b(object : U_2() {
            override fun acquireLatestImage(): m0_2? = throw IllegalStateException()
        })
        assertTrue(ShadowLog.getLogsForTag("CaptureNode").isEmpty())
    }

    @Test
    fun readerIsCountedAndItsImageTaken() {
        val node = c0_2()
        val image = m0_2()
        // Kind 1 with a capture node must raise its counter w from 0 to 1 and leave the reader's
        // only image in node.image.
        ActionDispatcher(1, node).b(reader(image))
        assertEquals(1, node.w)
        assertSame(image, node.image)
    }

    @Test
    fun shutdownReleasesEveryCameraThenCompletesOnTheCameraXExecutor() {
        val repository = Repository()
        val cameras = listOf(y_2(), y_2())
        // Two cameras are registered under ids "0" and "1".
        cameras.forEachIndexed { n, camera -> repository.b["$n"] = camera }
        val posted = ArrayList<Runnable>()
        val done = k_2()
        // The executor only collects posted runnables, so nothing posted runs until the test runs
        // it.
        assertEquals("CameraX shutdownInternal", ActionDispatcher(5, t_2(repository, posted::add)).g(h_2(done)))
        // y_2.release returns an already-done result, so both releases finish inside the call and
        // the releasing set ends empty.
        assertTrue(cameras.all { it.released } && repository.b.isEmpty() && repository.c.isEmpty())
        assertNull(repository.d)
        // Completion must go through the executor, so done stays pending until the single posted
        // task runs.
        assertFalse(done.isDone)
        posted.single().run()
        assertTrue(done.isDone)
    }

    @Test
    fun shutdownWithoutCamerasCompletesAtOnce() {
        val done = k_2()
        // With no cameras and an executor that runs tasks inline, done must complete during the
        // call.
        ActionDispatcher(5, t_2(Repository(), Runnable::run)).g(h_2(done))
        assertTrue(done.isDone)
    }

    @Test
    fun completerIsStoredWhereItsTargetKeepsIt() {
        val completer = h_2(k_2())
        val surface = PendingSurface()
        val output = SurfaceOutputHandle()
        val repository = Repository()
        val listener = o_2()
        // Each kind stores the completer into its target's field and returns a label; the first
        // label embeds the surface's hash code.
        assertEquals("SettableFuture hashCode: ${surface.hashCode()}", ActionDispatcher(2, surface).g(completer))
        assertEquals("SurfaceOutputImpl close future complete", ActionDispatcher(3, output).g(completer))
        assertEquals("CameraRepository-deinit", ActionDispatcher(8, repository).g(completer))
        assertEquals("RequestCompleteListener[$listener]", ActionDispatcher(1, listener).g(completer))
        // All four fields must hold the same completer instance, not a copy.
        assertTrue(listOf(surface.completer, output.closeCompleter, repository.e, listener.c).all { it === completer })
    }

    @Test
    fun applyReturnsTheProducersResult() {
        // The producer's result must come back as the same instance.
        assertSame(DoneFuture.NULL_RESULT, ActionDispatcher(1, FutureProducer { DoneFuture.NULL_RESULT }).apply("in"))
    }

    @Test
    fun scanCallbacksReachTheirTargets() {
        val got = ArrayList<Any?>()
        // Kind 11 and kind 1 route onSuccess to different callback types; the list keeps their
        // order.
        ActionDispatcher(11, d_2 { got.add("d $it") }).onSuccess(1)
        ActionDispatcher(1, e_2 { got.add("e $it") }).onSuccess(2)
        // onFailure hands on the exception's message, here "lost".
        ActionDispatcher(1, { it: Any? -> got.add(it) }).onFailure(Exception("lost"))
        assertEquals(listOf("d 1", "e 2", "lost"), got)
        val scanner = ScannerHandle()
        // onComplete with kind 1 must close the scanner handle.
        ActionDispatcher(1, scanner).onComplete(TaskResult())
        assertTrue(scanner.closed)
    }

    @Test
    fun failureWithoutMessageHandsOnItsString() {
        var got: Any? = null
        // Throwable.toString of a message-less exception is its class name, which is what the
        // callback must get.
        ActionDispatcher(1, { it: Any? -> got = it }).onFailure(IllegalStateException())
        assertEquals("java.lang.IllegalStateException", got)
    }

    @Test
    fun visitorTellsWhetherTheViewIsOfTheGivenTypes() {
        // Kind 1 with an array of classes acts as a view visitor that answers whether a view is an
        // instance of one of them.
        val visitor = ActionDispatcher(1, arrayOf<Class<*>>(TextView::class.java))
        val context = RuntimeEnvironment.getApplication()
        assertTrue(visitor.run(TextView(context)))
        // A plain View is not a TextView, so it must be rejected.
        assertFalse(visitor.run(View(context)))
    }
}
