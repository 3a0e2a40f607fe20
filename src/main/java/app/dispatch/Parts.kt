package app.dispatch

import android.graphics.Typeface

import java.nio.ByteBuffer

fun interface PendingWork {
    fun perform()
}

/** A processing node with its [outputs], if any. */
open class ProcessingNode {
    @JvmField var outputs: Map<*, *>? = null
}

/** A loaded emoji font: its [typeface] and the metadata list of its 'meta' table. */
class EmojiMetadata(
    @JvmField val typeface: Typeface,
    @JvmField val metadataList: ByteBuffer,
)
