// Stand-in for androidx.core.util's Consumer, which is served only by Google's Maven.
package androidx.core.util

fun interface a_2 {
    fun accept(value: Any?)
}
