/*
 * Memory-maps a file behind a content Uri for reading.
 */
package files

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

object BufferUtils {
    /** Maps the file at [uri] read-only; null when it can't be opened. */
    @JvmStatic fun mapFile(context: Context, uri: Uri): MappedByteBuffer? = try {
        // A null descriptor passes through as null; descriptor and channel close once mapping is
        // done, which leaves the mapping valid.
        context.contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
            FileInputStream(descriptor.fileDescriptor).channel.use { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }
        }
    } catch (e: IOException) {
        null
    }
}
