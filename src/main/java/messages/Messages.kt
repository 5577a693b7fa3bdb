/*
 * Codec turns Serializable messages into bytes and back by Java serialization; Messenger sends
 * those bytes on a named channel and calls back with the reply bytes.
 */
package messages

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

/** Encodes messages by Java object serialization. */
class Codec {
    fun encode(message: Any?): ByteBuffer {
        val out = ByteArrayOutputStream()
        ObjectOutputStream(out).use { it.writeObject(message) }
        return ByteBuffer.wrap(out.toByteArray())
    }

    fun decode(buffer: ByteBuffer?): Any? {
        if (buffer == null) return null
        // Reads from position to limit and advances the position, so a buffer decodes only once.
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }
}

/** The other side of a channel, handed in by the caller. */
fun interface Messenger { fun send(channel: String, message: ByteBuffer?, reply: (ByteBuffer?) -> Unit) }
