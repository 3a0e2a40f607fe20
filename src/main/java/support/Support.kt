package support

import java.util.concurrent.Executor

import listenable.PendingResult

import recreation.RecreationCallbacks

interface AsyncMapper {
    fun apply(input: Any?): PendingResult
}

/** A result that is already done with null: a listener runs at once on its executor. */
class DoneFuture private constructor() : PendingResult {
    override fun addListener(listener: Runnable, executor: Executor) {
        executor.execute(listener)
    }

    companion object {
        @JvmField val NULL_RESULT = DoneFuture()
    }
}

/**
 * Runs a posted task; [kind] selects the task.
 */
class PostedTask(
    @JvmField val kind: Int,
    @JvmField val target: Any,
    @JvmField val value: Any?,
) : Runnable {

    override fun run() {
        when (kind) {
            3 -> {
                (target as RecreationCallbacks).token = value
            }
        }
    }
}
