/*
 * Supplies the rows of a collection widget for one note, turning each non-blank line of the stored
 * note content into a row with text, color and strike state. onCreate and onDataSetChanged reload
 * the content by uniqueId and rebuild arrayLineData together with lineIndexes, which maps each row
 * back to its source line. getViewAt then turns a row into RemoteViews and attaches fill-in
 * intents for toggling the check and for opening the app. Failures while loading or building leave
 * an empty list or a hidden row instead of throwing.
 */
package com.zalnenix.www

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.content.ContextCompat

class NoteRemoteViewsFactory(
    private val context: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Empty when the extra is missing; refreshContentAndUpdate then skips the lookup, and the
     * widget shows no rows.
     */
    private val uniqueId = intent.getStringExtra(NoteService.EXTRA_UNIQUE_ID) ?: ""
    /**
     * Overwritten with the stored note content on every refresh, before updateLineData reads it.
     */
    private var content = intent.getStringExtra(NoteService.EXTRA_CONTENT) ?: ""
    /**
     * One entry per visible row; its size is the row count reported by getCount.
     */
    var arrayLineData: MutableList<LineData> = mutableListOf()
    /**
     * Runs parallel to arrayLineData: lineIndexes[i] is the zero-based source line of row i. It is
     * needed because blank and hidden lines are skipped.
     */
    private val lineIndexes: MutableList<Int> = mutableListOf()

    override fun onCreate() {
        Log.d("NoteRemoteViewsFactory", "onCreate")
        refreshContentAndUpdate()
    }

    override fun onDataSetChanged() {
        Log.d("NoteRemoteViewsFactory", "onDataSetChanged")
        // The host calls this when the widget's data is marked changed, so each refresh re-reads
        // the stored note.
        refreshContentAndUpdate()
    }

    override fun onDestroy() {}

    override fun getCount(): Int = arrayLineData.size

    /**
     * Any exception yields a row with ll_note hidden, instead of propagating to the widget host.
     */
    override fun getViewAt(position: Int): RemoteViews = try {
        buildNoteItemRemoteViews(position)
    } catch (e: Exception) {
        Log.e("NoteRemoteViewsFactory", "getViewAt position=$position", e)
        RemoteViews(context.packageName, R.layout.widget_note_content).apply {
            setViewVisibility(R.id.ll_note, View.GONE)
        }
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are plain positions and hasStableIds is false, because rows shift whenever lines are
     * added, removed or hidden.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = false

    /**
     * The two try blocks are separate: a failed lookup still rebuilds from empty content, and a
     * failed rebuild leaves zero rows.
     */
    private fun refreshContentAndUpdate() {
        try {
            content = if (uniqueId.isEmpty()) {
                ""
            } else {
                NoteWidgetHelper.getNoteItemByUniqueId(context, uniqueId)?.nt_content ?: ""
            }
        } catch (e: Exception) {
            Log.e("NoteRemoteViewsFactory", "refreshContentAndUpdate failed: $e")
            content = ""
        }
        try {
            updateLineData()
        } catch (e: Exception) {
            Log.e("NoteRemoteViewsFactory", "updateLineData failed: $e")
            arrayLineData.clear()
        }
    }

    private fun updateLineData() {
        arrayLineData.clear()
        lineIndexes.clear()
        // lines() splits on any line break, and an empty string gives one empty line, which the
        // blank check below drops.
        val lines = content.lines()
        if (lines.isNotEmpty()) {
            val defaultColor = ContextCompat.getColor(context, R.color.cell_default_text)
            // Looked up once per rebuild; when it is non-null, it can change the strike state of
            // each line.
            val dirtyNote = DirtyDataHelper.getDirtyNoteByUniqueId(context, uniqueId)
            val hideCompleted = NoteProvider.config.cellHideCompletedTasks
            lines.forEachIndexed { index, line ->
                val lineNumber = index + 1
                val markDown = MarkDown(line)
                var lineText = markDown.mkText.trim()
                if (lineText.isNotEmpty()) {
                    var lineStrike = markDown.mkStrike
                    dirtyNote?.let {
                        // Receives the zero-based source index and the parsed strike value; its
                        // result replaces lineStrike.
                        lineStrike = DirtyDataHelper.getLineStrikeByNote(it, index, lineStrike)
                    }
                    // A struck line is dropped only when hiding completed tasks is switched on.
                    if (!hideCompleted || !lineStrike) {
                        if (NoteProvider.config.cellShowIndex) {
                            lineText = String.format("%d.%s", lineNumber, lineText)
                        }
                        val currentTextColor = markDown.mkTextColor ?: defaultColor
                        // The span range covers the whole text, including any number prefix, from
                        // 0 to its length.
                        arrayLineData.add(
                            LineData(
                                lineText,
                                0,
                                lineText.length,
                                currentTextColor,
                                lineStrike
                            )
                        )
                        // Recorded only for rows that were actually added, which keeps both lists
                        // the same length.
                        lineIndexes.add(index)
                    }
                }
            }
        }
    }

    private fun buildNoteItemRemoteViews(position: Int): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.widget_note_content)
        // A position beyond the current rows yields a hidden row instead of an index error.
        if (position < arrayLineData.size) {
            rv.setViewVisibility(R.id.ll_note, View.VISIBLE)
            if (NoteProvider.config.cellTodoMode) {
                rv.setViewVisibility(R.id.iv_check, View.VISIBLE)
                rv.setViewVisibility(R.id.v_gap, View.GONE)
            } else {
                rv.setViewVisibility(R.id.iv_check, View.GONE)
                rv.setViewVisibility(R.id.v_gap, View.VISIBLE)
            }
            setLineContent(rv, arrayLineData[position])

            val checkIntent = Intent()
            checkIntent.putExtra("com.zalnenix.www.NOTE_ITEM_ACTION", "check")
            checkIntent.putExtra("com.zalnenix.www.NOTE_ITEM_UNIQUEID", uniqueId)
            // The source line index, which the strike lookup reads back.
            checkIntent.putExtra("com.zalnenix.www.NOTE_ITEM_POSITION", lineIndexes[position])
            // Requests the opposite of the current strike state, so a click on a struck row asks
            // to uncheck it.
            checkIntent.putExtra("com.zalnenix.www.NOTE_ITEM_CHECK", !arrayLineData[position].mStrike)
            // The host merges fill-in intents with the pending-intent template set on the
            // collection view.
            rv.setOnClickFillInIntent(R.id.iv_check, checkIntent)

            val launchAppIntent = Intent()
            launchAppIntent.putExtra("com.zalnenix.www.NOTE_ITEM_ACTION", "launchapp")
            launchAppIntent.putExtra("com.zalnenix.www.NOTE_ITEM_UNIQUEID", uniqueId)
            // A tap on the rest of the row carries only the action and the note id.
            rv.setOnClickFillInIntent(R.id.ll_note, launchAppIntent)
        } else {
            rv.setViewVisibility(R.id.ll_note, View.GONE)
        }
        return rv
    }

    private fun setLineContent(itemRemoteViews: RemoteViews, data: LineData) {
        val defaultTextColor = ContextCompat.getColor(context, R.color.cell_default_text)
        if (!TextUtils.isEmpty(data.mText)) {
            val content = SpannableString(data.mText)
            var lineColor = data.mTextColor
            if (data.mStrike) {
                val red = Color.red(lineColor)
                val green = Color.green(lineColor)
                val blue = Color.blue(lineColor)
                // A struck line keeps its RGB but gets alpha 128, so 0xFF336699 becomes
                // 0x80336699.
                lineColor = Color.argb(128, red, green, blue)
                content.setSpan(
                    StrikethroughSpan(),
                    data.mStartPos,
                    data.mEndPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemRemoteViews.setImageViewResource(
                    R.id.iv_check,
                    R.mipmap.check_circle
                )
                // A filter color of 0 leaves the checked icon untinted, while unchecked icons are
                // tinted with the line color.
                itemRemoteViews.setInt(
                    R.id.iv_check,
                    "setColorFilter",
                    0
                )
            } else {
                itemRemoteViews.setImageViewResource(
                    R.id.iv_check,
                    R.mipmap.uncheck_circle
                )
                itemRemoteViews.setInt(
                    R.id.iv_check,
                    "setColorFilter",
                    lineColor
                )
            }
            // The comparison runs after the alpha change, so a struck line in an opaque default
            // color no longer matches and still gets a translucent span. Unstruck default-colored
            // text relies on the view color set below.
            if (lineColor != defaultTextColor) {
                content.setSpan(
                    ForegroundColorSpan(lineColor),
                    data.mStartPos,
                    data.mEndPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // Falls back to 13sp when no size is configured, and the same value feeds the icon
            // alignment below.
            val textSizeSp = NoteProvider.config.widgetNoteTextSize?.toFloat() ?: 13f
            itemRemoteViews.setTextViewTextSize(
                R.id.tv_content,
                TypedValue.COMPLEX_UNIT_SP,
                textSizeSp
            )
            itemRemoteViews.setTextViewText(R.id.tv_content, content)
            // Sets the base view color, which the spans above override for their range.
            itemRemoteViews.setTextColor(R.id.tv_content, defaultTextColor)

            // 计算对齐后的图标尺寸与 padding
            val density = context.resources.displayMetrics.density
            val scaledDensity = context.resources.displayMetrics.scaledDensity
            val align = WidgetTextAlignUtil.calcCheckAlign(textSizeSp, density, scaledDensity)

            // 把指定尺寸的 Bitmap 设置到 ImageView
            val checkBitmap = WidgetTextAlignUtil.createCheckboxBitmap(
                context = context,
                checked = data.mStrike,
                sizePx = align.sizePx
            )
            // This bitmap replaces the image resource set earlier, so the icon shown is the one
            // from createCheckboxBitmap at align.sizePx.
            itemRemoteViews.setImageViewBitmap(R.id.iv_check, checkBitmap)
            itemRemoteViews.setViewPadding(
                R.id.iv_check,
                align.paddingLeftPx,
                align.paddingTopPx,
                align.paddingRightPx,
                align.paddingBottomPx
            )
        } else {
            // Blank text only clears the view, leaving the icon and padding unchanged.
            itemRemoteViews.setTextViewText(R.id.tv_content, "")
        }
    }
}
