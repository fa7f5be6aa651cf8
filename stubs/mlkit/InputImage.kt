// Stand-in for ML Kit's input image (com.google.mlkit.vision.common.InputImage): holds the picture as ZXing luminance.
package com.google.mlkit.vision.common

import android.graphics.Bitmap
import android.media.Image
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource

/**
 * The picture's luminance, read when the image is made (a camera frame may be closed afterwards).
 * The rotation is not needed: ZXing finds QR codes in any orientation.
 */
class InputImage private constructor(val luminance: LuminanceSource) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return InputImage(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))
        }

        /** A YUV_420_888 frame: its Y plane is the luminance. */
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            val plane = image.planes[0]
            // The last row may stop short of the row stride, so the array is sized to whole rows.
            val data = ByteArray(plane.rowStride * image.height)
            plane.buffer.get(data, 0, minOf(plane.buffer.remaining(), data.size))
            return InputImage(
                PlanarYUVLuminanceSource(
                    data, plane.rowStride, image.height, 0, 0, image.width, image.height, false
                )
            )
        }
    }
}
