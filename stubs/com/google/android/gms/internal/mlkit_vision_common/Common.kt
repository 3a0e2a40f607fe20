// Stand-in for ML Kit's vision-common internals (com.google.android.gms), which no registry here serves.
package com.google.android.gms.internal.mlkit_vision_common

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.concurrent.futures.h_2
import androidx.concurrent.futures.i
import androidx.concurrent.futures.k_2

import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.Executor

object D2 {
    @JvmField var ran = false

    fun a() {
        ran = true
    }
}

object E2 {
    fun a(): Executor = Executor { it.run() }
}

object G2 {
    fun a(resolver: i): k_2 {
        val future = k_2()
        resolver.g(h_2(future))
        return future
    }
}

object H_2 {
    fun g(tag: String, message: String) {
        Log.w(tag, message)
    }
}

object T2 {
    /** Trace labels may be 127 characters long at most. */
    fun f(label: String): String = label.take(127)
}

object p_2 {
    /** The font file mapped read-only; null when it can't be opened. */
    fun d(context: Context, uri: Uri): MappedByteBuffer? = try {
        context.contentResolver.openFileDescriptor(uri, "r")?.use { file ->
            FileInputStream(file.fileDescriptor).channel.use { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }
        }
    } catch (e: IOException) {
        null
    }
}

object B3 {
    /** The font's 'meta' table, found through its table directory. */
    fun a(buffer: ByteBuffer): ByteBuffer {
        val font = buffer.duplicate()
        for (n in 0 until (font.getShort(4).toInt() and 0xffff)) {
            val record = 12 + 16 * n
            if (font.getInt(record) == 0x6d657461) {
                val offset = font.getInt(record + 8)
                font.limit(offset + font.getInt(record + 12)).position(offset)
                return font.slice()
            }
        }
        throw IOException("Cannot read metadata.")
    }
}
