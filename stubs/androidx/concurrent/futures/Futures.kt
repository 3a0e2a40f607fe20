// Stand-in for androidx.concurrent.futures (CallbackToFutureAdapter), which is served only by Google's Maven.
package androidx.concurrent.futures

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

import listenable.PendingResult

/** The resolver that gets the completer of a new future and returns a label for it. */
fun interface i {
    fun g(completer: h_2): Any
}

class h_2(@JvmField val future: k_2) {
    fun a(value: Any?): Boolean = future.complete(value)
}

class k_2 : CompletableFuture<Any?>(), PendingResult {
    override fun addListener(listener: Runnable, executor: Executor) {
        whenCompleteAsync({ _, _ -> listener.run() }, executor)
    }
}
