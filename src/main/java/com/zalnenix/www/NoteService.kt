/*
 * Creates a NoteRemoteViewsFactory for each binding intent, whose extras under these keys carry
 * the note id and content.
 */
package com.zalnenix.www

import android.content.Intent
import android.widget.RemoteViewsService

class NoteService : RemoteViewsService() {

    companion object {
        const val EXTRA_UNIQUE_ID = "extra_unique_id"
        const val EXTRA_CONTENT = "extra_content"
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return NoteRemoteViewsFactory(applicationContext, intent)
    }
}
