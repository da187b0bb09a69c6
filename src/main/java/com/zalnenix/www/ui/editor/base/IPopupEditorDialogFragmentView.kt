/*
 * Declares what a popup editor dialog view offers: reading its content text and background colour,
 * setting background and text colours, and appending spanned text or a date's events.
 */
package com.zalnenix.www.ui.editor.base

import android.text.SpannableString
import com.zalnenix.www.base.presenter.view.IBaseDialogFragmentView
import com.zalnenix.www.logic.model.event_table

interface IPopupEditorDialogFragmentView : IBaseDialogFragmentView {
    fun getContentText(markCompleteBack: Boolean): String?
    fun getContentBkgndColor(): String?
    fun setBkgndColor(color : Int?)
    fun setTextColor(color: Int)
    fun addContent(string: SpannableString)
    fun addEvents(events: List<event_table>, dateId: String, defaultTextColor: Int)
}
