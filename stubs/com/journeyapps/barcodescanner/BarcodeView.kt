// Stand-in for zxing-android-embedded's camera scanner view, served only as an Android archive and needing a camera:
// pause() and resume() log their call.
package com.journeyapps.barcodescanner

import android.content.Context
import android.util.Log
import android.widget.FrameLayout

class BarcodeView(context: Context) : FrameLayout(context) {
    /**
     * Unlike zxing-android-embedded, no camera opens or closes here.
     */
    fun pause() { Log.i("BarcodeView", "pause") }
    fun resume() { Log.i("BarcodeView", "resume") }
}
