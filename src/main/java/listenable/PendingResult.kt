package listenable

import java.util.concurrent.Executor

/** A result that may not be done yet; each listener runs on its executor once it is. */
interface PendingResult {
    fun addListener(listener: Runnable, executor: Executor)
}
