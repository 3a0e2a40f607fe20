// Stand-in for androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode, which is served only by Google's Maven.
package androidx.camera.core.processing.concurrent

class DualSurfaceProcessorNode {
    class Out : HashMap<Any, Any>()
}
