/*
 * Stand-in for uCrop's crop screen (not served here): it shows nothing and takes the centred part of
 * the image at the asked aspect ratio, scales it down to fit the asked size, writes it as JPEG into
 * the output uri and returns RESULT_OK with that uri (RESULT_CANCELED when the image can't be read
 * or written).
 */
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import kotlin.math.min

class UCropActivity : Activity() {

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        val ok = try {
            crop(source!!, output!!)
        } catch (e: Exception) {
            false
        }
        setResult(if (ok) RESULT_OK else RESULT_CANCELED, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        finish()
    }

    private fun crop(source: Uri, output: Uri): Boolean {
        val image = (if (source.scheme == "file") File(source.path!!).inputStream() else contentResolver.openInputStream(source))
            ?.use { BitmapFactory.decodeStream(it) } ?: return false
        var width = image.width
        var height = image.height
        val ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        if (ratioX > 0 && ratioY > 0) {
            width = min(width.toFloat(), height * ratioX / ratioY).toInt()
            height = min(height.toFloat(), width * ratioY / ratioX).toInt()
        }
        val maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0)
        val maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0)
        var scale = 1f
        if (maxX > 0) scale = min(scale, maxX.toFloat() / width)
        if (maxY > 0) scale = min(scale, maxY.toFloat() / height)
        val cropped = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height)
        val scaled = Bitmap.createScaledBitmap(cropped, (width * scale).toInt(), (height * scale).toInt(), true)
        val out = if (output.scheme == "file") File(output.path!!).also { it.parentFile?.mkdirs() }.outputStream()
            else contentResolver.openOutputStream(output)
        return out?.use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) } ?: false
    }
}
