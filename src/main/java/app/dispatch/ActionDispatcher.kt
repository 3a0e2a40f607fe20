/*
 * Routes callbacks from several unrelated interfaces to one stored target, casting the target to
 * whatever type each callback needs. Only b, g and onSuccess look at kind to choose a branch;
 * every other callback ignores it. The kind and the target type must be chosen together, because a
 * mismatched pair fails with ClassCastException when the callback fires. The secondary constructor
 * always yields kind 10 with the surface producer as target.
 */
package app.dispatch

import android.view.View

import androidx.camera.camera2.internal.o_2
import androidx.camera.core.D_2
import androidx.camera.core.c0_2
import androidx.camera.core.f0
import androidx.camera.core.impl.T_2
import androidx.camera.core.impl.U_2
import androidx.camera.core.m0_2
import androidx.camera.core.s0_2
import androidx.camera.core.t_2

import com.example.max.MainActivity
import com.google.android.gms.internal.mlkit_vision_common.D2
import com.google.android.gms.internal.mlkit_vision_common.E2
import com.google.android.gms.internal.mlkit_vision_common.G2
import com.google.android.gms.internal.mlkit_vision_common.H_2

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.util.ViewUtils
import io.flutter.view.TextureRegistry

import java.util.concurrent.Executors

import lifecycle.FutureProducer
import listenable.PendingResult
import scanner.ScannerHandle
import support.AsyncMapper
import support.DoneFuture
import surfaceprocessing.ListenerTask
import surfaceprocessing.PendingSurface
import surfaceprocessing.SurfaceOutputHandle
import tasks.OnCompleteCallback
import tasks.OnFailureCallback
import tasks.OnSuccessCallback
import tasks.TaskResult

/**
 * Forwards callbacks of several interfaces to [target]; [kind] selects the behaviour
 * where one interface serves more than one purpose.
 */
class ActionDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : T_2, MethodChannel.MethodCallHandler, androidx.concurrent.futures.i, AsyncMapper, D_2, f0,
    OnSuccessCallback, OnFailureCallback, OnCompleteCallback, ViewUtils.ViewVisitor {

    /**
     * The scanner argument is not stored; only the producer becomes the target, and kind is fixed
     * at 10.
     */
    constructor(scanner: dev.steenbakker.mobile_scanner.j_2, producer: TextureRegistry.SurfaceProducer) : this(10, producer)

    /**
     * Forwards the proxy unchanged, whatever kind is set.
     */
    override fun a(proxy: m0_2) {
        val imageForwardingNode = target as D_2
        imageForwardingNode.a(proxy)
    }

    /**
     * The producer's return value is cast to PendingResult, so any other returned type throws
     * here.
     */
    override fun apply(input: Any?): PendingResult {
        return (target as FutureProducer).invoke(input) as PendingResult
    }

    /**
     * Kind 0 takes one image from the reader, if one is available, and closes it after logging so
     * it is not held. An IllegalStateException from acquisition ends the call quietly.
     */
    override fun b(reader: U_2) {
        when (kind) {
            0 -> {
                try {
                    val image = reader.acquireLatestImage()
                    if (image != null) {
                        D2.a()
                        H_2.g("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $image")
                        image.close()
                    }
                } catch (e: IllegalStateException) {
                    // Nothing to discard.
                }
            }

            else -> {
                // The counter w is incremented while holding node.c. The reader is passed to e
                // only after that lock is released.
                val node = target as c0_2
                synchronized(node.c) {
                    node.w++
                }
                node.e(reader)
            }
        }
    }

    /**
     * The task's outcome is not inspected, so the handle is closed after both success and failure.
     */
    override fun onComplete(task: TaskResult) {
        (target as ScannerHandle).close()
    }

    /**
     * The callback and size are set on the producer before its surface is read, so the surface
     * handed over below is fetched after the resize.
     */
    override fun f(request: s0_2) {
        val producer = target as TextureRegistry.SurfaceProducer
        producer.setCallback(dev.steenbakker.mobile_scanner.i(request))
        producer.setSize(request.b.width, request.b.height)
        val surface = producer.surface
        // The surface is handed over with its own single-thread executor, so the release callback
        // runs off the caller's thread; the executor is shut down once the surface is released.
        val executor = Executors.newSingleThreadExecutor()
        request.a(surface, executor) { ConsumerDispatcher(2, surface).accept(it); executor.shutdown() }
    }

    /**
     * Each branch stores the completer on its target and returns a string label for it. Kinds 2, 3
     * and 8 and the default branch do only that.
     */
    override fun g(completer: androidx.concurrent.futures.h_2): Any {
        return when (kind) {
            2 -> {
                val surface = target as PendingSurface
                surface.completer = completer
                "SettableFuture hashCode: ${surface.hashCode()}"
            }

            3 -> {
                (target as SurfaceOutputHandle).closeCompleter = completer
                "SurfaceOutputImpl close future complete"
            }

            // Kind 5 calls n.e() and then picks the future to wait on while holding repository.a.
            // With no cameras in b, the existing d is reused, or a completed null result is used.
            // Otherwise the cameras are released and the shared deinit future is returned.
            5 -> {
                val cameraX = target as t_2
                cameraX.n.e()
                val repository = cameraX.a
                val future: PendingResult = synchronized(repository.a) {
                    if (repository.b.isEmpty()) {
                        repository.d ?: DoneFuture.NULL_RESULT
                    } else {
                        var deinitFuture = repository.d
                        if (deinitFuture == null) {
                            // The kind-8 dispatcher built here is the branch that saves the
                            // completer into repository.e. Because d is checked for null first,
                            // repeated calls share one future.
                            deinitFuture = G2.a(ActionDispatcher(8, repository))
                            repository.d = deinitFuture
                        }
                        // Cameras are copied into c before their release starts and are cleared
                        // from b afterwards. A later call therefore finds b empty and returns the
                        // same d.
                        repository.c.addAll(repository.b.values)
                        for (camera in repository.b.values) {
                            camera.release().addListener(ListenerTask(14, repository, camera), E2.a())
                        }
                        repository.b.clear()
                        deinitFuture
                    }
                }
                // Once the chosen future finishes, the listener holding the completer runs on
                // cameraX.d.
                future.addListener(ListenerTask(8, cameraX, completer), cameraX.d)
                "CameraX shutdownInternal"
            }

            8 -> {
                val repository = target as androidx.camera.core.impl.D_2
                synchronized(repository.a) {
                    repository.e = completer
                }
                "CameraRepository-deinit"
            }

            else -> {
                val listener = target as o_2
                listener.c = completer
                "RequestCompleteListener[$listener]"
            }
        }
    }

    /**
     * A null localized message falls back to toString(), so the function always receives a
     * non-null string.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onFailure(e: Exception) {
        (target as (Any?) -> Any?).invoke(e.localizedMessage ?: e.toString())
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        MainActivity.handleMethodCall(target as MainActivity, call, result)
    }

    /**
     * Kind 11 and all other kinds invoke differently typed targets with the same result.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            11 -> {
                (target as dev.steenbakker.mobile_scanner.d_2).invoke(result)
            }

            else -> {
                (target as dev.steenbakker.mobile_scanner.e_2).invoke(result)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun run(view: View): Boolean {
        return ViewUtils.b(target as Array<Class<*>>, view)
    }
}
