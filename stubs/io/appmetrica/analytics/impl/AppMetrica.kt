// Stand-in for the AppMetrica SDK, an analytics service that is not here: each call logs itself.
package io.appmetrica.analytics.impl

import android.util.Log

class e_2 { fun a() { Log.i("e_2", "a") } }

class m2_2 {
    companion object { @JvmStatic fun a(target: m2_2) { Log.i("m2_2", "a $target") } }
}

class s1 {
    fun e() { Log.i("s1", "e") }

    companion object { @JvmStatic fun a(values: Array<Any>) { Log.i("s1", "a ${values.contentToString()}") } }
}

class w0_2 { fun o() { Log.i("w0_2", "o") } }
