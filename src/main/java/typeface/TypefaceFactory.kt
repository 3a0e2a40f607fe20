package typeface

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract

import java.io.IOException

class TypefaceFactory {
    /** The Typeface of the first of [fonts] whose file opens, in [style]; null when none does. */
    fun createFromFontInfo(context: Context, fonts: Array<FontsContract.FontInfo>, style: Int): Typeface? {
        for (font in fonts) {
            try {
                context.contentResolver.openFileDescriptor(font.uri, "r")?.use {
                    return Typeface.create(Typeface.Builder(it.fileDescriptor).build(), style)
                }
            } catch (e: IOException) {
                // Not found; the next font is tried.
            }
        }
        return null
    }

    companion object {
        @JvmField val impl = TypefaceFactory()
    }
}
