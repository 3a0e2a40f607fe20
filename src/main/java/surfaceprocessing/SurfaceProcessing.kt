package surfaceprocessing

import androidx.camera.core.impl.D_2
import androidx.concurrent.futures.h_2

/**
 * Runs when the result it listens to is done; [kind] selects the task.
 */
class ListenerTask(
    @JvmField val kind: Int,
    @JvmField val target: Any,
    @JvmField val value: Any?,
) : Runnable {

    /**
     * Kind 14 completes the repository's deinit once its last releasing camera is released.
     */
    override fun run() {
        when (kind) {
            8 -> {
                (value as h_2).a(null)
            }

            14 -> {
                val repository = target as D_2
                synchronized(repository.a) {
                    repository.c.remove(value)
                    if (repository.c.isEmpty()) {
                        repository.e?.a(null)
                        repository.e = null
                        repository.d = null
                    }
                }
            }
        }
    }
}

class PendingSurface {
    @JvmField var completer: h_2? = null
}

class SurfaceOutputHandle {
    @JvmField var closeCompleter: h_2? = null

    fun close() {
        closeCompleter?.a(null)
    }
}

class OutputEdge {
    @JvmField var closed = false

    fun close() {
        closed = true
    }
}

open class SurfaceProcessorImpl {
    @JvmField var releaseRequested = false
    @JvmField var released = false
    @JvmField val openOutputs = HashSet<SurfaceOutputHandle>()

    /** Releases the processor once release is requested and no output is open. */
    fun releaseIfReady() {
        if (releaseRequested && openOutputs.isEmpty()) {
            released = true
        }
    }
}
