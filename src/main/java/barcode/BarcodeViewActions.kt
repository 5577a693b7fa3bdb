/*
 * Pauses and then resumes a BarcodeView, in that order, to restart it.
 */
package barcode

import com.journeyapps.barcodescanner.BarcodeView

object BarcodeViewActions {
    /** Restarts the preview. */
    @JvmStatic fun refresh(view: BarcodeView) {
        view.pause()
        view.resume()
    }
}
