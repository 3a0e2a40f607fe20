package emoji

import android.content.Context
import android.provider.FontsContract

import app.dispatch.EmojiMetadata

/**
 * Loads the emoji font's metadata; the font provider is another app, whose answer [fontInfo] the
 * caller hands in.
 */
class FontMetadataLoader(
    @JvmField val context: Context,
    @JvmField var callback: Callback?,
    private val fontInfo: FontsContract.FontInfo,
) {
    @JvmField val lock = Any()

    fun retrieveFontInfo(): FontsContract.FontInfo = fontInfo

    /** Drops the callback, so nothing more is reported. */
    fun cleanUp() {
        synchronized(lock) {
            callback = null
        }
    }

    /** Told of a failed load by [onFailed], of the loaded metadata by [onLoaded]. */
    interface Callback {
        fun onFailed(t: Throwable)

        fun onLoaded(metadata: EmojiMetadata)
    }
}
