// Stand-in for ML Kit's barcode result (com.google.mlkit.vision.barcode.common.Barcode).
package com.google.mlkit.vision.barcode.common

/** 识别出的一个码。 */
class Barcode internal constructor(val displayValue: String?) {
    companion object {
        const val FORMAT_ALL_FORMATS = 0xFFFF
    }
}
