// Stand-in for the emoji2 font loader, whose font provider is another app: b() returns the font it was given.
package androidx.emoji2.text

import android.content.Context
import android.net.Uri
import core.MessageCarrier

class o_2(@JvmField val a: Context, private val font: FontInfo) {
    class FontInfo(@JvmField val location: Uri, @JvmField val resultCode: Int)

    interface Callback {
        fun onLoaded(repo: MessageCarrier)
        fun onFailed(throwable: Throwable?)
    }

    @JvmField val d = Any()
    @JvmField var h: Callback? = null

    fun b() = font

    fun a() { synchronized(d) { h = null } }
}
