// Stand-in for the Flutter engine's platform plugin, an engine that is not here: f logs its call.
package io.flutter.plugin.platform

import android.util.Log

class q_2 { fun f(value: Boolean) { Log.i("q_2", "f $value") } }
