package registration

import android.content.Context
import platform.EventReceiver

/** Target of kind 19: a registration of [receiver] that the caller made on [context]. */
class ReceiverRegistration(@JvmField val context: Context, @JvmField val receiver: EventReceiver)
