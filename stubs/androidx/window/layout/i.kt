// Stand-in for androidx.window.layout's WindowLayoutInfo, which is served only by Google's Maven.
package androidx.window.layout

class i(@JvmField val displayFeatures: List<Any>)
