/*
 * Records whether the handle was closed; closing again changes nothing.
 */
package scanner

class ScannerHandle {
    @JvmField var closed = false

    fun close() {
        closed = true
    }
}
