// Stand-in for androidx.camera.core.processing.SurfaceProcessorNode, which is served only by Google's Maven.
package androidx.camera.core.processing

class SurfaceProcessorNode {
    class Out : HashMap<Any, Any>()
}
