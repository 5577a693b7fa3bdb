/*
 * Creates a typeface from the file of the first font with an OK result code; impl is a shared
 * instance.
 */
package typefaces

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract
import androidx.emoji2.text.o_2
import java.io.File

class TypefaceFactory {
    /** The typeface of the first font whose resultCode is RESULT_CODE_OK, in [style]; null when there is none. */
    fun g(context: Context, fonts: Array<o_2.FontInfo>, style: Int): Typeface? {
        val font = fonts.firstOrNull { it.resultCode == FontsContract.Columns.RESULT_CODE_OK } ?: return null
        // path!! throws for a Uri with no path, so only file-style Uris work.
        return Typeface.create(Typeface.createFromFile(File(font.location.path!!)), style)
    }

    companion object { @JvmField val impl = TypefaceFactory() }
}
