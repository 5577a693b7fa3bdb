/*
 * Carries the BarcodeView that kind 6 pauses and resumes, per the tests.
 */
package scanning

import com.journeyapps.barcodescanner.BarcodeView

class ScannerHolder(@JvmField val view: BarcodeView)
