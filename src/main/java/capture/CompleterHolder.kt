/*
 * Holds one completer in a mutable field, null until something assigns it.
 */
package capture

import androidx.concurrent.futures.h_2

class CompleterHolder {
    @JvmField var completer: h_2? = null
}
