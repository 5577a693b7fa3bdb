package control

import android.os.Handler

/** Target of kind 3: [listener] runs on [handler], a TaskQueue. */
class ControlSession(@JvmField val handler: Handler, @JvmField val listener: Runnable)
