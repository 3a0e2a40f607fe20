package lifecycle

import java.util.concurrent.ConcurrentHashMap

fun interface FutureProducer {
    fun invoke(input: Any?): Any?
}

class CameraKey

class RegisteredCamera(@JvmField val key: CameraKey) {
    @JvmField val useCases = ArrayList<Any>()
}

/** The registered cameras by key; a camera may be removed while they are iterated. */
class CameraRegistry {
    @JvmField val lock = Any()
    @JvmField val cameras = ConcurrentHashMap<CameraKey, RegisteredCamera>()

    fun remove(camera: RegisteredCamera) {
        cameras.remove(camera.key)
    }
}

/** The provider's cameras: [keys] names those to remove at shutdown, null for all. */
class ProviderState(
    @JvmField val repository: CameraRegistry,
    @JvmField val keys: Set<CameraKey>?,
) {
    /** Unbinds the use cases of every registered camera. */
    fun unbindAll() {
        synchronized(repository.lock) {
            for (camera in repository.cameras.values) {
                camera.useCases.clear()
            }
        }
    }
}
