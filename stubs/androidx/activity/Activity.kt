// Stand-in for androidx.activity, served only as an Android archive: ComponentActivity rebuilds the options menu,
// k_2 holds a runnable, l_2.a logs its call.
package androidx.activity

import android.app.Activity
import android.util.Log

/**
 * A bare Activity here, unlike androidx's lifecycle-owning ComponentActivity.
 */
open class ComponentActivity : Activity() {
    fun invalidateMenu() = invalidateOptionsMenu()
}

class k_2 { @JvmField var b: Runnable? = null }

class l_2 {
    companion object { @JvmStatic fun a(target: l_2) { Log.i("l_2", "a $target") } }
}
