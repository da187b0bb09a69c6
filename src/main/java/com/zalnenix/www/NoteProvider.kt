/*
 * Drives a home-screen note widget built on the home_widget plugin. onUpdate first decodes the
 * calendar config from the shared widget preferences into the companion config. It then picks a
 * note for every installed widget: the widget's saved mapping, else a pending pin id, else the
 * first stored note. performUpdate styles the widget and binds the list to NoteService, while
 * setupAppOpenIntent or setupEmptyOpenIntent wires the click targets. Row clicks come back to
 * onReceive as LAUNCH broadcasts, and a check toggle is saved as dirty data before every widget is
 * re-rendered. saveAndUpdateAppWidget stores a widget-to-note mapping and asks for a redraw of
 * every widget showing that note.
 */
package com.zalnenix.www

import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_MUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetPlugin
import es.antonborri.home_widget.HomeWidgetProvider
import java.util.Locale
import java.util.Timer
import kotlin.concurrent.timerTask
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class NoteProvider : HomeWidgetProvider() {
    /**
     * Unknown keys are ignored, so a config JSON with extra fields still decodes into
     * CalendarConfig.
     */
    private val json = Json { ignoreUnknownKeys = true }

    companion object {
        /**
         * Process-wide and replaced on every onUpdate; setLineContent reads cellShowIndex and
         * cellTextSize from whatever was decoded last.
         */
        var config: CalendarConfig = CalendarConfig()
    }

    /**
     * Identifies this provider when asking AppWidgetManager for all of its widget ids.
     */
    private fun getComponentName(context: Context): ComponentName {
        return ComponentName(context, NoteProvider::class.java)
    }

    /**
     * Turns each content line into plain text through MarkDown and skips blank lines. Kept lines
     * are joined with "\n\n", and each line's offsets are recorded in LineData so strike, colour
     * and gap spans can be placed. For example, lines "a" and "b" with the index shown give
     * "1.a\n\n2.b", where "1.a" spans 0..3 and "2.b" spans 5..8.
     */
    private fun setLineContent(
        context: Context,
        widgetView: RemoteViews,
        noteItem: NoteItem,
    ) {
        val defTextColor = ContextCompat.getColor(context, R.color.cell_default_text)
        // An empty note still yields one empty line, so the loop runs and the empty-text branch
        // below clears the view.
        val lines = noteItem.nt_content.lines()
        if (lines.isNotEmpty()) {
            var textPos = 0
            var totalText = ""
            val list: MutableList<LineData?> = ArrayList()
            list.clear()
            for (i in lines.indices) {
                val markDown = MarkDown(lines[i])
                val oriLineText = markDown.mkText
                // Trimming drops indentation and makes whitespace-only lines count as blank;
                // offsets use the trimmed length.
                val mkText = oriLineText.trim()
                if (mkText.isNotEmpty()) {
                    var tempText: String
                    tempText = if (config.cellShowIndex) {
                        // The number comes from the raw line index, so skipped blank lines leave
                        // gaps: "a", "", "b" become "1.a" and "3.b".
                        String.format("%d.%s", i + 1, mkText)
                    } else {
                        mkText
                    }
                    val startPos = textPos
                    // endPos is exclusive and covers only this line's text, not the separator that
                    // follows it.
                    val endPos = textPos + tempText.length
                    textPos += tempText.length
                    val mkTextColor = markDown.mkTextColor
                    val color = mkTextColor ?: defTextColor
                    val data = LineData(tempText, startPos, endPos, color, markDown.mkStrike)
                    // The separator depends on the raw line position, so a kept line followed only
                    // by blank lines still ends with "\n\n".
                    if (i < lines.size - 1) {
                        textPos += 2
                        tempText += "\n\n"
                        totalText += tempText
                    } else {
                        totalText += tempText
                    }
                    list.add(data)
                }
            }
            if (TextUtils.isEmpty(totalText)) {
                widgetView.setTextViewText(R.id.tv_content, "")
                return
            }
            val contentSpan = SpannableString(totalText)
            //开始于颜色文本
            for (i in list.indices) {
                val pair = list[i] ?: continue
                var curColor = pair.mTextColor
                //strikethrough（删除线）
                if (pair.mStrike) {
                    // Struck-out lines keep their RGB but get alpha 128, so they draw half
                    // transparent. A colour changed this way no longer equals the opaque default,
                    // so it also gets a foreground span below.
                    curColor = Color.argb(
                        128,
                        curColor shr 16 and 0xFF,
                        curColor shr 8 and 0xFF,
                        curColor and 0xFF
                    )
                    contentSpan.setSpan(
                        StrikethroughSpan(),
                        pair.mStartPos,
                        pair.mEndPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                //sets the color text only when it is different from the default settings（不同于默认设置才设置文本颜色）
                if (curColor != defTextColor) {
                    val userForegroundSpan = ForegroundColorSpan(curColor)
                    contentSpan.setSpan(
                        userForegroundSpan,
                        pair.mStartPos,
                        pair.mEndPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                //设置行间距，为\n\n时超出控制了
                if (i < list.size - 1) {
                    // Shrinks the second newline of the separator (mEndPos+1 up to mEndPos+2) to a
                    // tenth of its size, turning the blank line into a small gap. For "1.a", the
                    // span covers index 4. If setSpan throws, the error is logged and the
                    // remaining lines are still styled.
                    try {
                        val lineHeightSpan = RelativeSizeSpan(0.1f)
                        contentSpan.setSpan(
                            lineHeightSpan,
                            pair.mEndPos + 1, pair.mEndPos + 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } catch (e: Exception) {
                        Log.e("setContentData", e.toString());
                    }
                }
            }
            // The content text is drawn 2 sp larger than the configured cell text size.
            widgetView.setTextViewTextSize(
                R.id.tv_content,
                TypedValue.COMPLEX_UNIT_SP,
                config.cellTextSize + 2f
            )
            widgetView.setTextViewText(R.id.tv_content, contentSpan)
            // The default colour goes on the whole view; the spans above override it only for
            // lines that differ.
            widgetView.setTextColor(R.id.tv_content, defTextColor)
        }
    }

    /**
     * Wires a widget that shows a real note. The holder, the empty view, the area below the list,
     * the add icon and the title all open that note in MainActivity through the opennote deep
     * link. Only the settings icon opens NoteConfigActivity for this widget.
     */
    private fun setupAppOpenIntent(
        context: Context,
        views: RemoteViews,
        uniqueId: String,
        appWidgetId: Int
    ) {
        Log.d("NoteService", "setupAppOpenIntent");
        val launchPendingIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("calendarwidget://" + "opennote?uniqueId=" + uniqueId)
        )
        //空白区域等都可以打开
        views.setEmptyView(
            R.id.widget_note_list,
            R.id.widget_note_list_empty
        )
        // These targets must match the areas setupEmptyOpenIntent wires, so a widget moving
        // between states replaces every handler.
        views.setOnClickPendingIntent(R.id.widget_note_holder, launchPendingIntent)
        views.setOnClickPendingIntent(R.id.widget_note_list_empty, launchPendingIntent)
        views.setOnClickPendingIntent(R.id.list_below, launchPendingIntent)
        views.setOnClickPendingIntent(R.id.iv_add, launchPendingIntent)
        views.setOnClickPendingIntent(R.id.tv_title, launchPendingIntent)
        val configIntent = Intent(context, NoteConfigActivity::class.java)
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        configIntent.putExtra("fromSetting", true)
        // Using appWidgetId as the request code gives each widget its own PendingIntent.
        // PendingIntent matching ignores extras, so a shared code with FLAG_UPDATE_CURRENT would
        // overwrite the widget id of another widget's settings button.
        val settingPendingIntent = PendingIntent.getActivity(
            context,
            appWidgetId,
            configIntent, FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(R.id.iv_set, settingPendingIntent)
    }

    /**
     * Resets the widget to a neutral look: adapter with empty id and content, blank title, default
     * background, no image and black icons. It then chooses the click action: with no notes at
     * all, every target starts note creation; otherwise every target opens this widget's settings.
     */
    private fun setupEmptyOpenIntent(
        context: Context,
        views: RemoteViews,
        appWidgetId: Int
    ) {
        Log.d("NoteService", "setupEmptyOpenIntent");
        //default
        var intent = Intent(context, NoteService::class.java).apply {
            putExtra("extra_unique_id", "")
            putExtra("extra_content", "")
            // Putting the intent's own URI into data makes its extras part of its identity under
            // Intent.filterEquals, which otherwise ignores extras and could reuse a cached
            // adapter.
            data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
        }
        views.setRemoteAdapter(R.id.widget_note_list, intent)

        // 设置标题默认
        views.setTextViewText(R.id.tv_title, "")

        //恢复默认背景
        views.setImageViewResource(
            R.id.widget_note_background,
            R.drawable.widget_list_bkgnd
        )

        //图标为空
        views.setImageViewResource(R.id.widget_note_image, 0)
        val bgColor = ContextCompat.getColor(context, R.color.widget_list_bkgnd)
        val nIconBgColor = ContextCompat.getColor(context, R.color.common_black)
        views.setInt(R.id.iv_set, "setColorFilter", nIconBgColor)
        views.setInt(R.id.iv_add, "setColorFilter", nIconBgColor)
        views.setInt(R.id.widget_note_background, "setColorFilter", bgColor)

        // 如果没有数据，设置空视图和点击事件
        val items = NoteWidgetHelper.getNoteItemList(context)
        // The note list comes from NoteWidgetHelper; an empty list means there is nothing to pick,
        // so the user is sent to create one.
        if (items.isEmpty()) {
            //create note
            val createNoteIntent = HomeWidgetLaunchIntent.getActivity(
                context,
                MainActivity::class.java,
                Uri.parse("calendarwidget://createnote")
            )
            //（空白区域等都可以打开newitem）
            views.setEmptyView(
                R.id.widget_note_list,
                R.id.widget_note_list_empty
            )
            views.setOnClickPendingIntent(R.id.widget_note_holder, createNoteIntent)
            views.setOnClickPendingIntent(R.id.widget_note_list_empty, createNoteIntent)
            views.setOnClickPendingIntent(R.id.list_below, createNoteIntent)

            // In this branch even the settings icon creates a note, because there is no note to
            // configure a widget for.
            views.setOnClickPendingIntent(R.id.iv_set, createNoteIntent)
            views.setOnClickPendingIntent(R.id.iv_add, createNoteIntent)
            views.setOnClickPendingIntent(R.id.tv_title, createNoteIntent)
            return
        } else {
            val configIntent = Intent(context, NoteConfigActivity::class.java)
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            configIntent.putExtra("fromSetting", true)
            val settingPendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                configIntent, FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT
            )

            //空白区域等都可以打开设置
            views.setEmptyView(
                R.id.widget_note_list,
                R.id.widget_note_list_empty
            )
            views.setOnClickPendingIntent(R.id.widget_note_holder, settingPendingIntent)
            views.setOnClickPendingIntent(R.id.widget_note_list_empty, settingPendingIntent)
            views.setOnClickPendingIntent(R.id.list_below, settingPendingIntent)

            views.setOnClickPendingIntent(R.id.iv_set, settingPendingIntent)
            views.setOnClickPendingIntent(R.id.iv_add, settingPendingIntent)
            views.setOnClickPendingIntent(R.id.tv_title, settingPendingIntent)
        }
    }

    /**
     * On resize or other option changes, an update broadcast for just this id is sent back to this
     * provider. That runs onUpdate, which redraws every widget of the provider.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // A one-element array is needed because EXTRA_APPWIDGET_IDS expects an int array.
        val appWidgetIds = intArrayOf(0)
        appWidgetIds[0] = appWidgetId
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, NoteProvider::class.java)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
        context.sendBroadcast(intent)
    }

    /**
     * Removes only the widget-to-note mapping for each deleted id; a null array is treated as
     * empty.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // 当 widget 删除时，只清理该路由的映射关系，保留 NoteItemData
        for (widgetId in appWidgetIds ?: intArrayOf()) {
            NoteWidgetHelper.removeNoteWidgetByWidgetId(context, widgetId)
        }
    }

    /**
     * super runs first so home_widget's own update handling still happens. LAUNCH broadcasts from
     * list rows then carry an action: "launchapp" opens the note via deep link, and "check" stores
     * the toggled state and re-renders. Separately, any intent with a positive widget id binds
     * that widget to a pending pinned note.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == "es.antonborri.home_widget.action.LAUNCH") {
            val mAction = intent.getStringExtra("com.zalnenix.www.NOTE_ITEM_ACTION")
            if (mAction == "launchapp") {
                // getStringExtra returns null when the extra is absent, and toString on null gives
                // the text "null", which then goes into the deep link.
                val mUniqueId = intent.getStringExtra("com.zalnenix.www.NOTE_ITEM_UNIQUEID").toString()
                HomeWidgetLaunchIntent.getActivity(
                    context,
                    MainActivity::class.java,
                    Uri.parse("calendarwidget://" + "opennote?uniqueId=" + mUniqueId)
                ).send()
            } else if (mAction == "check") {
                val mUniqueId = intent.getStringExtra("com.zalnenix.www.NOTE_ITEM_UNIQUEID").toString()
                // A missing position reads as 0 and a missing check flag reads as false.
                val mPosition = intent.getIntExtra("com.zalnenix.www.NOTE_ITEM_POSITION", 0)
                val mCheck = intent.getBooleanExtra("com.zalnenix.www.NOTE_ITEM_CHECK", false)
                //Processing in the widget data《(勿删，脏数据)》
                DirtyDataHelper.saveDirtyNote(context, mUniqueId, mPosition, mCheck)
                //Need to update the interface
                val widget = AppWidgetManager.getInstance(context)
                val appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(getComponentName(context))
                if (appWidgetIds.isNotEmpty()) {
                    // onUpdate is called directly with the plugin's SharedPreferences, so the row
                    // states and config are read again at once.
                    onUpdate(
                        context,
                        widget,
                        appWidgetIds,
                        HomeWidgetPlugin.getData(context)
                    )
                }
            }
        }
        val extras = intent.extras
        if (null != extras) {
            // A missing id reads as 0 and fails the > 0 test, so only intents naming a real widget
            // can take the pin.
            val appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
            val pinNoteId = CalendarWidgetPin.pinNoteWidgetUniqueId
            if (appWidgetId > 0 && !TextUtils.isEmpty(pinNoteId)) {
                // The pin id is cleared before binding, so later intents carrying a widget id do
                // not bind it again.
                CalendarWidgetPin.pinNoteWidgetUniqueId = ""
                saveAndUpdateAppWidget(context, appWidgetId, pinNoteId)
                // A one-shot timer tells observers after 50 ms that a note widget was added, then
                // cancels itself so its thread ends.
                val timer = Timer()
                timer.schedule(timerTask {
                    ConcreteSubject.notifyObservers(
                        MessageEvent(EMessageType.noteWidgetAdded)
                    )
                    timer.cancel()
                }, 50L)
            }
        }
    }
    /**
     * Decoding throws if calendar_config holds malformed JSON, which aborts the whole update. An
     * empty or missing string falls back to a default CalendarConfig.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        Log.d("NoteProvider", "onUpdate enter");
        val calendarConfig = widgetData.getString("calendar_config", "") ?: ""
        if (TextUtils.isEmpty(calendarConfig)) {
            config = CalendarConfig()
        } else {
            config = json.decodeFromString<CalendarConfig>(calendarConfig)
        }
        // 遍历所有 widget
        val allWidgetIds = appWidgetManager.getAppWidgetIds(getComponentName(context))
        for (appWidgetId in allWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_note)
            // 优先 appWidgetId
            val noteWidgetData = NoteWidgetHelper.getNoteWidgetByWidgetId(context, appWidgetId)
            // A saved mapping wins over all other choices, even when its note no longer exists.
            val uniqueId = noteWidgetData?.nt_unique_id
            if (uniqueId != null) {
                val noteItem = NoteWidgetHelper.getNoteItemByUniqueId(context, uniqueId)
                if (noteItem != null) {
                    performUpdate(context, appWidgetId, views, noteItem)
                    setupAppOpenIntent(context, views, uniqueId, appWidgetId)
                } else {
                    // The mapped note is gone, so the widget shows the empty state but keeps its
                    // mapping.
                    setupEmptyOpenIntent(context, views, appWidgetId)
                }
            } else {
                // 若有 pinUniqueId，优先更新并绑定
                val pinUniqueId = CalendarWidgetPin.pinNoteWidgetUniqueId
                if (!TextUtils.isEmpty(pinUniqueId) && appWidgetIds.contains(appWidgetId)) {
                    // The pin id is cleared before binding, so only the first unbound widget among
                    // the ids passed in takes it.
                    CalendarWidgetPin.pinNoteWidgetUniqueId = ""
                    // Besides saving the mapping, this broadcasts an update for every widget bound
                    // to the note, so onUpdate will run again for them.
                    saveAndUpdateAppWidget(context, appWidgetId, pinUniqueId!!)
                    val noteItem = NoteWidgetHelper.getNoteItemByUniqueId(context, pinUniqueId)
                    if (noteItem != null) {
                        performUpdate(context, appWidgetId, views, noteItem)
                        setupAppOpenIntent(context, views, pinUniqueId, appWidgetId)
                    }
                    val timer = Timer()
                    timer.schedule(timerTask {
                        ConcreteSubject.notifyObservers(
                            MessageEvent(EMessageType.noteWidgetAdded)
                        )
                        timer.cancel()
                    }, 50L)
                } else {
                    // 否则用第一个 NoteItem
                    val allNoteUniqueId = NoteWidgetHelper.getFirstItemUniqueId(context)
                    // The fallback note is not saved as a mapping, so an unbound widget shows
                    // whichever note is first at each update.
                    if (!TextUtils.isEmpty(allNoteUniqueId)) {
                        val noteItem = NoteWidgetHelper.getNoteItemByUniqueId(context, allNoteUniqueId!!)
                        if (noteItem != null) {
                            performUpdate(context, appWidgetId, views, noteItem)
                            setupAppOpenIntent(context, views, allNoteUniqueId, appWidgetId)
                        } else {
                            setupEmptyOpenIntent(context, views, appWidgetId)
                        }
                    } else {
                        setupEmptyOpenIntent(context, views, appWidgetId)
                    }
                }
            }
            // The views are pushed first, and then the list is told its data changed so the
            // NoteService adapter reloads its rows.
            appWidgetManager.updateAppWidget(appWidgetId, views)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_note_list)
        }
    }

    /**
     * Colours are stored as hex without "#": "FF0000" becomes "#FF0000". Color.parseColor throws
     * IllegalArgumentException on text it cannot parse. An empty value falls back to the default
     * resource colour.
     */
    fun performUpdate(context: Context, appWidgetId: Int, views: RemoteViews, note: NoteItem) {
        val textColor = if (!TextUtils.isEmpty(note.nt_textcolor)) {
            Color.parseColor("#" + note.nt_textcolor)
        } else {
            ContextCompat.getColor(context, R.color.cell_default_text)
        }
        views.setTextViewText(R.id.tv_title, note.nt_title)
        views.setTextColor(R.id.tv_title, textColor)
        views.setInt(R.id.iv_set, "setColorFilter", textColor)
        views.setInt(R.id.iv_add, "setColorFilter", textColor)

        val curMod = Build.MANUFACTURER.lowercase(Locale.getDefault())
        // The manufacturer check is case-insensitive through lowercase, so the add icon shows only
        // on devices whose manufacturer contains "huawei".
        if (curMod.contains("huawei")) {
            views.setViewVisibility(R.id.iv_add, View.VISIBLE)
        } else {
            views.setViewVisibility(R.id.iv_add, View.GONE)
        }

        //定义 intent，传递一些不变的数据进去（!!!否则标准intent都是新的）
        val intent = Intent(context, NoteService::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra("extra_unique_id", note.nt_unique_id)
            putExtra("extra_content", note.nt_content)
            // The same URI trick as in setupEmptyOpenIntent keeps adapter intents for different
            // widgets and notes distinct.
            data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
        }
        views.setRemoteAdapter(R.id.widget_note_list, intent)

        //set home_widget internal click processing method（设置home_widget对内部的点击处理方法）
        val launchIntent = Intent(context, NoteProvider::class.java).apply {
            // This action is the one onReceive checks before reading the row extras from the
            // fill-in intent.
            action = "es.antonborri.home_widget.action.LAUNCH"
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // The request code is 0 for every widget, so this widget-specific data URI keeps the
            // templates of different widgets apart.
            data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
        }
        //为自定义的click事件设置参数（类似setOnItemClickListener,根据定义的click对应的item唯一mark获取对应item的数据，然后进行跳转任务的非字符串参数
        //需要设置PendingIntentTemplate与setOnClickFillInIntent一起使用
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            launchIntent,
            FLAG_MUTABLE or FLAG_UPDATE_CURRENT
        )
        // FLAG_MUTABLE is required here so each row's fill-in intent can add its action, id,
        // position and check extras to this template.
        views.setPendingIntentTemplate(R.id.widget_note_list, pendingIntent)
        //设置背景颜色
        val color =
            if (!TextUtils.isEmpty(note.nt_bgcolor)) {
                Color.parseColor("#" + note.nt_bgcolor)
            } else {
                ContextCompat.getColor(context, R.color.widget_list_bkgnd)
            }
        // The drawable is reset before tinting, which undoes any image left by an earlier state.
        views.setImageViewResource(R.id.widget_note_background, R.drawable.widget_list_bkgnd)
        views.setInt(R.id.widget_note_background, "setColorFilter", color)
    }

    /**
     * Does nothing for an empty id. A positive widget id is saved as a mapping, and then every
     * widget mapped to the note is redrawn. For example, a note shown in widgets 5 and 9 sends one
     * update broadcast listing both ids.
     */
    fun saveAndUpdateAppWidget(context: Context, appWidgetId: Int, uniqueId: String) {
        if (TextUtils.isEmpty(uniqueId)) return
        if (appWidgetId > 0) {
            val noteWidgetData = NoteWidgetData(
                appWidgetId,
                uniqueId
            )
            NoteWidgetHelper.saveNoteWidgetData(context, noteWidgetData)
        }
        val widgetIds = NoteWidgetHelper.getNoteWidgetIdsByUniqueId(context, uniqueId)
        // With no mapped widgets, no broadcast is sent, for instance when appWidgetId was 0 and
        // the note had no widgets yet.
        if (widgetIds.isNotEmpty()) {
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, NoteProvider::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
            context.sendBroadcast(intent)
        }
    }
}
