// Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.barcode.*): BarcodeScanning, its options, the scanner and Barcode; ZXing does the decoding.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/** 扫码选项：要识别的码制（这里只有 FORMAT_ALL_FORMATS）。 */
class BarcodeScannerOptions private constructor(val barcodeFormats: Int) {
    class Builder {
        private var barcodeFormats = Barcode.FORMAT_ALL_FORMATS
        fun setBarcodeFormats(format: Int) = apply { barcodeFormats = format }
        fun build() = BarcodeScannerOptions(barcodeFormats)
    }
}

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions) = BarcodeScanner(options)
}

/**
 * Decodes on the calling thread with ZXing's MultiFormatReader (every format, as FORMAT_ALL_FORMATS
 * asks). A picture with no code gives success with an empty list, as ML Kit does.
 */
class BarcodeScanner internal constructor(val options: BarcodeScannerOptions) {
    fun process(image: InputImage): Task<List<Barcode>> = try {
        val result = MultiFormatReader().decode(
            BinaryBitmap(HybridBinarizer(image.luminance)),
            mapOf(DecodeHintType.TRY_HARDER to true)
        )
        Task.success(listOf(Barcode(result.text)))
    } catch (e: ReaderException) {
        Task.success(emptyList())
    } catch (e: Exception) {
        Task.failure(e)
    }

    /** ZXing's reader is made per call, so there is nothing to release. */
    fun close() {}
}
