// Stand-in for the MyTracker SDK, an analytics service that is not here: each call logs itself.
package com.my.tracker.obfuscated

import android.util.Log

class e_2 {
    companion object { @JvmStatic fun a(target: e_2) { Log.i("e_2", "a $target") } }
}

class n2_2 { fun a() { Log.i("n2_2", "a") } }

class w0_2 { fun a() { Log.i("w0_2", "a") } }
