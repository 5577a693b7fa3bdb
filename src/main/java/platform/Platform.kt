/*
 * MetadataReader slices the 'meta' table out of an OpenType font; EventReceiver turns each
 * broadcast into a kind-20 run over itself, with its enabled flag and callback target.
 */
package platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.tasks.TaskRunner
import java.io.IOException
import java.nio.ByteBuffer

object MetadataReader {
    /** A slice holding the font's OpenType 'meta' table. */
    @JvmStatic fun read(font: ByteBuffer): ByteBuffer {
        val buffer = font.duplicate()
        val numTables = buffer.getShort(4).toInt() and 0xffff
        // numTables is read unsigned at byte 4; records of 16 bytes start at byte 12, holding the
        // offset at +8 and the length at +12, so with one table those are read at 20 and 24.
        for (i in 0 until numTables) {
            val record = 12 + 16 * i
            if (buffer.getInt(record) == 0x6d657461) {
                val offset = buffer.getInt(record + 8)
                return buffer.position(offset).limit(offset + buffer.getInt(record + 12)).slice()
            }
        }
        throw IOException("The font has no 'meta' table.")
    }
}

/** Runs kind 20 on each broadcast it receives. */
class EventReceiver(@JvmField val options: Options, @JvmField val callback: Callback) : BroadcastReceiver() {
    class Options(@JvmField var enabled: Boolean)
    class Callback(@JvmField val target: Target)
    fun interface Target { fun dispatch(reason: Int, value: Boolean) }

    override fun onReceive(context: Context, intent: Intent) = TaskRunner(20, this).run()
}
