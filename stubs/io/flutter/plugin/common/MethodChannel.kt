// Stand-in for the Flutter engine's io.flutter.plugin.common, which no registry here serves.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

/** A channel named [name]; it keeps its [handler] for the engine to deliver calls to. */
class MethodChannel(@JvmField val name: String) {
    @JvmField var handler: MethodCallHandler? = null

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        this.handler = handler
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun notImplemented()
    }
}
