// Stand-in for Firebase Messaging, a Google service that is not here: k() logs its call.
package com.google.firebase.messaging

import android.util.Log

/**
 * Unlike Firebase, which hands out its instance through getInstance(), this class has a public
 * constructor.
 */
class FirebaseMessaging {
    fun k() { Log.i("FirebaseMessaging", "k") }
}
