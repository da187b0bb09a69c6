/*
 * Stand-in for the Matisse image picker (com.zhihu.matisse, not served here): only the members the
 * app calls. forResult() opens the system's picker intent for the chosen mime types; the result's
 * paths are the picked files (a content uri is copied into the app's cache first). The options of
 * Matisse's own grid (capture, counting, thumbnails, toolbar) have no place in the system picker
 * and are taken without effect.
 */
package com.zhihu.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zhihu.matisse.engine.impl.GlideEngine
import java.io.File

class Matisse private constructor(private val activity: Activity?) {

    fun choose(mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean): SelectionCreator =
        SelectionCreator(activity, mimeTypes)

    class SelectionCreator(private val activity: Activity?, private val mimeTypes: Set<MimeType>) {
        private var maxSelectable = 1

        fun capture(enable: Boolean) = this
        fun countable(countable: Boolean) = this
        fun gridExpectedSize(size: Int) = this
        fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }
        fun imageEngine(imageEngine: GlideEngine) = this
        fun thumbnailScale(scale: Float) = this
        fun originalEnable(enable: Boolean) = this
        fun showSingleMediaType(showSingle: Boolean) = this
        fun autoHideToolbarOnSingleTap(enable: Boolean) = this

        fun forResult(requestCode: Int) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.map { it.mimeTypeName }.toTypedArray())
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
            activity!!.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        private var context: Context? = null

        fun from(activity: Activity?): Matisse {
            context = activity?.applicationContext
            return Matisse(activity)
        }

        fun obtainPathResult(data: Intent?): List<String> {
            val clip = data?.clipData
            val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data?.data)
            return uris.mapNotNull { path(it) }
        }

        /** The system picker has no original-size choice. */
        fun obtainOriginalState(data: Intent?): Boolean = false

        private fun path(uri: Uri): String? {
            if (uri.scheme == "file") return uri.path
            val ctx = context ?: return null
            val file = File(ctx.cacheDir, "matisse-${System.currentTimeMillis()}")
            ctx.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
            return file.path
        }
    }
}
