/*
 * A carrier is either a message channel, whose send() encodes through the codec, hands the bytes
 * to the messenger and decodes the reply, or a plain holder of a font's typeface and metadata.
 */
package core

import android.graphics.Typeface
import execution.TaskQueue
import messages.Codec
import messages.Messenger
import java.nio.ByteBuffer

/** Either a message channel named [name], or a loaded font: its [typeface] and its [metadata]. */
class MessageCarrier private constructor(
    private val messenger: Messenger?, private val name: String?, private val codec: Codec?, private val taskQueue: TaskQueue?,
    @JvmField val typeface: Typeface?, @JvmField val metadata: ByteBuffer?
) {
    constructor(messenger: Messenger, name: String, codec: Codec, taskQueue: TaskQueue?) : this(messenger, name, codec, taskQueue, null, null)
    constructor(typeface: Typeface, metadata: ByteBuffer) : this(null, null, null, null, typeface, metadata)

    fun interface Reply { fun reply(result: Any?) }

    /** Sends [message] on the channel and hands the decoded reply to [callback], through taskQueue when there is one. */
    fun send(message: Any?, callback: Reply?) {
        // On a font carrier the !! checks throw NullPointerException.
        messenger!!.send(name!!, codec!!.encode(message)) { buffer ->
            val result = codec.decode(buffer)
            if (callback != null) {
                // With a TaskQueue the callback is posted and runs later on its looper; without
                // one it runs on whatever thread the messenger replies on.
                if (taskQueue != null) taskQueue.enqueue { callback.reply(result) } else callback.reply(result)
            }
        }
    }
}
