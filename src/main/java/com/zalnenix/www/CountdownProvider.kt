/*
 * Drives a home-screen countdown widget in which each instance shows one countdown item. onUpdate
 * redraws every instance of this provider and picks each one's item in a fixed order: first the
 * item saved for that widget id, then a pending pin id held in
 * CalendarWidgetPin.pinCountdownWidgetUniqueId, then the first item from CountdownHelper, and
 * otherwise an empty placeholder. performUpdate fills in the text, colours and background, and
 * setupAppOpenIntent or setupEmptyOpenIntent attaches the tap actions. The pin id is shared state:
 * whichever of onReceive or onUpdate reads it first with a suitable widget id clears it and saves
 * the binding through saveAndUpdateAppWidget. That method then rebroadcasts an update to every
 * widget bound to the same item, and observers receive countdownWidgetAdded 50 ms later from a
 * Timer thread.
 */
package com.zalnenix.www

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider

import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

class CountdownProvider : HomeWidgetProvider() {
    /**
     * Identifies this provider, so onUpdate can list every placed instance and not only the ids in
     * the current broadcast.
     */
    private fun getComponentName(context: Context): ComponentName {
        return ComponentName(context, CountdownProvider::class.java)
    }

    /**
     * Gives a widget that shows an item two tap targets: the whole holder opens MainActivity
     * through the opencountdown deep link, and the settings icon opens CountdownConfigActivity for
     * this widget id.
     */
    private fun setupAppOpenIntent(
        context: Context,
        views: RemoteViews,
        uniqueId: String,
        appWidgetId: Int
    ) {
        val pendingIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("calendarwidget://opencountdown")
        )
        views.setOnClickPendingIntent(
            R.id.widget_countdown_holder,
            pendingIntent
        )

        val configIntent = Intent(context, CountdownConfigActivity::class.java)
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        configIntent.putExtra("fromSetting", true)
        // The request code is the widget id because PendingIntent matching ignores extras. With
        // one shared code, every widget would reuse a single PendingIntent, and
        // FLAG_UPDATE_CURRENT would overwrite its widget id with the last widget's id.
        val configPendingIntent = PendingIntent.getActivity(
            context, appWidgetId, configIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(
            R.id.iv_set,
            configPendingIntent
        )
    }

    /**
     * Shows the empty placeholder and hides every item field. Tapping then leads to adding items
     * when none exist, or to choosing one for this widget when items exist but none could be
     * shown.
     */
    private fun setupEmptyOpenIntent(context: Context, views: RemoteViews, appWidgetId: Int) {
        views.setImageViewResource(
            R.id.widget_countdown_background,
            R.drawable.widget_list_bkgnd
        )

        views.setViewVisibility(R.id.widget_countdown_empty, View.VISIBLE)
        views.setViewVisibility(R.id.widget_content, View.GONE)
        views.setViewVisibility(R.id.widget_date, View.GONE)
        views.setViewVisibility(R.id.widget_days, View.GONE)
        views.setViewVisibility(R.id.widget_age, View.GONE)

        // An empty item list means there is nothing to configure yet, so both the placeholder and
        // the settings icon open the app instead of the config screen.
        if (CountdownHelper.getCountdownItemList(context).isEmpty()) {
            val pendingIntent = HomeWidgetLaunchIntent.getActivity(
                context,
                MainActivity::class.java,
                Uri.parse("calendarwidget://opencountdown")
            )
            views.setOnClickPendingIntent(
                R.id.widget_countdown_empty,
                pendingIntent
            )
            views.setOnClickPendingIntent(
                R.id.iv_set,
                pendingIntent
            )
        } else {
            // Built the same way as in setupAppOpenIntent, with the widget id as request code, so
            // each widget's config intent keeps its own id.
            val configIntent = Intent(context, CountdownConfigActivity::class.java)
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            configIntent.putExtra("fromSetting", true)
            val pendingIntent = PendingIntent.getActivity(
                context, appWidgetId, configIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(
                R.id.widget_countdown_empty,
                pendingIntent
            )
            views.setOnClickPendingIntent(
                R.id.iv_set,
                pendingIntent
            )
        }
    }

    /**
     * Builds the day-count label from a localized format string for days left or days passed, with
     * the number moved onto its own line and drawn much larger than the words. A count of 0 counts
     * as days left.
     */
    fun getDaysInterval(context: Context, item: CountdownItem): CharSequence {
        val daysNumber: String?
        var text: String? = null

        // The number is formatted on its own so it can be located inside the localized sentence.
        // Both formats use the default locale, so the digits match.
        daysNumber = String.format("%d", abs(item.ev_diff_days))
        if (item.ev_diff_days >= 0) {
            text = context.getString(R.string.countdown_left_days)
            text = String.format(text, abs(item.ev_diff_days))
        } else {
            text = context.getString(R.string.countdown_passed_days)
            text = String.format(text, abs(item.ev_diff_days))
        }
        // If the number does not start the sentence, a line break is put before it. For example,
        // "X 5 Y" becomes "X \n5 Y". When the number is at index 0, nothing changes and the 13dp
        // span below covers no characters.
        if (text!!.indexOf(daysNumber) > 0) {
            text = text.replace(daysNumber, "\n$daysNumber")
        }
        // Traced with "X \n5 Y": sp1 = 3 and sp2 = 4. Characters 0 to 3 get 13dp, the digit gets
        // 40dp, and the trailing text keeps the view's default size.
        val sp1 = text.indexOf(daysNumber)
        val sp2 = sp1 + daysNumber.length
        val ss = SpannableString(text)
        ss.setSpan(
            AbsoluteSizeSpan(CommonUtil.dp2px(context, 13f)),
            0, sp1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            AbsoluteSizeSpan(CommonUtil.dp2px(context, 40f)),
            sp1, sp2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return ss
    }

    /**
     * Resizing a widget sends an update broadcast naming only this widget. onUpdate still redraws
     * all instances, because it looks up every id itself.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)

        val widgetIds = intArrayOf(appWidgetId)

        // send broadcast to show the widget.
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, CountdownProvider::class.java)
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
        context.sendBroadcast(update)
    }

    /**
     * Drops the stored item binding of each removed widget, so later lookups by unique id no
     * longer return widgets that no longer exist.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        if (appWidgetIds != null) {
            for (appWidgetId in appWidgetIds) {
                CountdownHelper.removeCountdownWidgetByWidgetId(context, appWidgetId)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive runs before the pin check, so any update it dispatches can consume the
        // pin id first. In that case the check below finds it empty.
        super.onReceive(context, intent)

        val bundle = intent.extras
        if (bundle != null) {
            // Falls back to INVALID_APPWIDGET_ID (0) when the extra is absent, and the > 0 test
            // below then skips the pin handling.
            val appWidgetId = bundle.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )

            val pinUniqueId = CalendarWidgetPin.pinCountdownWidgetUniqueId
            if (appWidgetId > 0 && !TextUtils.isEmpty(pinUniqueId)) {
                // The pin id is cleared before saving, so the update broadcast sent by
                // saveAndUpdateAppWidget cannot bind it a second time.
                CalendarWidgetPin.pinCountdownWidgetUniqueId = ""
                saveAndUpdateAppWidget(context, appWidgetId, pinUniqueId)
                // This Timer is one-shot: the task cancels its own timer after notifying, which
                // ends the timer's thread.
                val timer = Timer()
                val task = object : TimerTask() {
                    override fun run() {
                        ConcreteSubject.notifyObservers(
                            MessageEvent(EMessageType.countdownWidgetAdded)
                        )
                        timer.cancel()
                    }
                }
                timer.schedule(task, 50L)
            }
        }
    }

    /**
     * For each widget, chooses which item to show and rebuilds its RemoteViews from scratch, then
     * pushes the whole view tree.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        // Get all ids
        val widgetIds = appWidgetManager.getAppWidgetIds(getComponentName(context))

        for (widgetId in widgetIds) {
            // Get the layout for the App Widget and attach an on-click listener
            // to the button
            val views = RemoteViews(context.packageName, R.layout.widget_countdown)

            // get widget unique id from saved data
            // if not, get from pinUniqueId
            // last get current widget data  from exist unique id
            var uniqueId : String? = null
            val widgetData = CountdownHelper.getCountdownWidgetByWidgetId(context, widgetId)
            // A saved binding always wins. If its item has since been removed, the widget shows
            // the empty placeholder and does not fall through to the pin id or the first item.
            if (widgetData != null && !TextUtils.isEmpty(widgetData.ev_unique_id)) {
                uniqueId = widgetData.ev_unique_id
                val eventItem =
                    CountdownHelper.getCountdownItemByUniqueId(context, uniqueId!!)
                if (eventItem != null) {
                    performUpdate(
                        context,
                        widgetId,
                        views,
                        eventItem
                    )
                    setupAppOpenIntent(context, views, uniqueId, widgetId)
                } else {
                    setupEmptyOpenIntent(
                        context,
                        views,
                        widgetId
                    )
                }
            } else {
                val pinId = CalendarWidgetPin.pinCountdownWidgetUniqueId
                // An unbound widget takes the pending pin only if it is named in this broadcast,
                // so unrelated unbound instances do not claim it.
                if (!TextUtils.isEmpty(pinId) && appWidgetIds.contains(widgetId)) {
                    CalendarWidgetPin.pinCountdownWidgetUniqueId = ""
                    // The binding is persisted here, so later updates take the saved-binding
                    // branch for this widget.
                    saveAndUpdateAppWidget(context, widgetId, pinId)
                    val eventItem =
                        CountdownHelper.getCountdownItemByUniqueId(
                            context,
                            pinId
                        )
                    if (eventItem != null)
                    {
                        performUpdate(
                            context,
                            widgetId,
                            views,
                            eventItem
                        )
                        setupAppOpenIntent(context, views, pinId, widgetId)
                    }

                    // Same delayed one-shot notification as in onReceive, sent whether or not the
                    // pinned item was found.
                    val timer = Timer()
                    val task = object : TimerTask() {
                        override fun run() {
                            ConcreteSubject.notifyObservers(
                                MessageEvent(EMessageType.countdownWidgetAdded)
                            )
                            timer.cancel()
                        }
                    }
                    timer.schedule(task, 50L)
                } else {
                    // Last fallback: show the first item without saving a binding, so the widget
                    // follows whichever item comes first at the next update.
                    val firstItemUniqueId = CountdownHelper.getFirstItemUniqueId(context)
                    if (!TextUtils.isEmpty(firstItemUniqueId)) {
                        val eventItem =
                            CountdownHelper.getCountdownItemByUniqueId(context, firstItemUniqueId!!)
                        if (eventItem != null) {
                            performUpdate(context, widgetId, views, eventItem)
                            setupAppOpenIntent(context, views, firstItemUniqueId, widgetId)
                        } else {
                            setupEmptyOpenIntent(context, views, widgetId)
                        }
                    } else {
                        setupEmptyOpenIntent(context, views, widgetId)
                    }
                }
            }

            // Update the App Widget
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    /**
     * Fills a widget's views with one item. It switches from the placeholder to the item fields,
     * shows the age row only for birthdays, and then picks text colour, icon tint and background
     * by countdown type.
     */
    fun performUpdate(
        context: Context,  appWidgetId: Int, views: RemoteViews, item: CountdownItem
    )
    {
        views.setViewVisibility(R.id.widget_countdown_empty, View.GONE)
        views.setViewVisibility(R.id.widget_content, View.VISIBLE)
        views.setViewVisibility(R.id.widget_date, View.VISIBLE)
        views.setViewVisibility(R.id.widget_days, View.VISIBLE)
        if (ECountdownType.birthday.value == item.ev_countdown_type) {
            views.setViewVisibility(R.id.widget_age, View.VISIBLE)
        } else {
            views.setViewVisibility(R.id.widget_age, View.GONE)
        }

        // content
        val content = item.ev_content.trim()
        // Blank content is not set, so the content view keeps whatever text the layout defines.
        // Other content goes through MarkDown, and its mkText is shown.
        if (content.isNotEmpty()) {
            val markDown = MarkDown(content)
            views.setTextViewText(
                R.id.widget_content,
                markDown.mkText
            )
        }

        // days
        val daysInterval = getDaysInterval(context, item)
        views.setTextViewText(
            R.id.widget_days,
            daysInterval
        )

        // date
        views.setTextViewText(R.id.widget_date, item.ev_nearest_date)

        // age
        if (!TextUtils.isEmpty(item.ev_age)) {
            views.setTextViewText(R.id.widget_age, item.ev_age!!)
        }

        // background
        var drawable: Drawable? = null
        // Custom and birthday items use black text and a black icon tint. Memorial, festival, exam
        // and any other type use white. Any unlisted type also reuses the custom background.
        if (item.ev_countdown_type == ECountdownType.custom.value) {
            views.setTextColor(
                R.id.widget_content,
                ContextCompat.getColor(context, R.color.black)
            )
            views.setTextColor(
                R.id.widget_date,
                ContextCompat.getColor(context, R.color.black)
            )
            views.setTextColor(
                R.id.widget_days,
                ContextCompat.getColor(context, R.color.black)
            )
            // Calls ImageView.setColorFilter through RemoteViews to tint the settings icon so it
            // matches the text colour.
            views.setInt(
                R.id.iv_set, "setColorFilter",
                ContextCompat.getColor(context, R.color.black)
            )

            drawable =
                ContextCompat.getDrawable(context, R.mipmap.widget_bg_custom)
        } else if (item.ev_countdown_type == ECountdownType.birthday.value) {
            views.setTextColor(
                R.id.widget_content,
                ContextCompat.getColor(context, R.color.black)
            )
            views.setTextColor(
                R.id.widget_date,
                ContextCompat.getColor(context, R.color.black)
            )
            views.setTextColor(
                R.id.widget_days,
                ContextCompat.getColor(context, R.color.black)
            )
            views.setInt(
                R.id.iv_set, "setColorFilter",
                ContextCompat.getColor(context, R.color.black)
            )

            drawable =
                ContextCompat.getDrawable(context, R.mipmap.widget_bg_birthday)
        } else if (item.ev_countdown_type == ECountdownType.memorial.value) {
            views.setTextColor(
                R.id.widget_content,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setTextColor(
                R.id.widget_date,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setTextColor(
                R.id.widget_days,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setInt(
                R.id.iv_set, "setColorFilter",
                ContextCompat.getColor(context, R.color.white)
            )

            drawable =
                ContextCompat.getDrawable(context, R.mipmap.widget_bg_memorial)
        } else if (item.ev_countdown_type == ECountdownType.festival.value) {
            views.setTextColor(
                R.id.widget_content,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setTextColor(
                R.id.widget_date,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setTextColor(
                R.id.widget_days,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setInt(
                R.id.iv_set, "setColorFilter",
                ContextCompat.getColor(context, R.color.white)
            )

            drawable =
                ContextCompat.getDrawable(context, R.mipmap.widget_bg_festival)
        } else if (item.ev_countdown_type == ECountdownType.exam.value) {
            views.setTextColor(
                R.id.widget_content,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setTextColor(
                R.id.widget_date,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setTextColor(
                R.id.widget_days,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setInt(
                R.id.iv_set, "setColorFilter",
                ContextCompat.getColor(context, R.color.white)
            )

            drawable =
                ContextCompat.getDrawable(context, R.mipmap.widget_bg_exam)
        } else {
            views.setTextColor(
                R.id.widget_content,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setTextColor(
                R.id.widget_date,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setTextColor(
                R.id.widget_days,
                ContextCompat.getColor(context, R.color.white)
            )
            views.setInt(
                R.id.iv_set, "setColorFilter",
                ContextCompat.getColor(context, R.color.white)
            )

            drawable =
                ContextCompat.getDrawable(context, R.mipmap.widget_bg_custom)
        }

        // The drawable is drawn into a bitmap at its intrinsic size, and the bitmap is sent as the
        // background. createBitmap rejects non-positive sizes, so the drawable needs a real
        // intrinsic width and height.
        drawable?.let {
            val mutableBitmap: Bitmap = Bitmap.createBitmap(
                it.intrinsicWidth,
                it.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(mutableBitmap)
            it.setBounds(0, 0, canvas.width, canvas.height)
            it.draw(canvas)
            views.setImageViewBitmap(
                R.id.widget_countdown_background,
                mutableBitmap
            )
        }
    }

    /**
     * Saves the binding between a widget id and an item's unique id. It then asks every widget
     * bound to that item to refresh, so all copies show the same data.
     */
    fun saveAndUpdateAppWidget(context: Context,
        appWidgetId: Int,
        uniqueId: String
    ) {
        // Without a unique id there is nothing to bind or refresh, so the method returns before
        // touching storage.
        if (TextUtils.isEmpty(uniqueId)) {
            return
        }
        // Ids that are 0 or negative are not saved, but the refresh below still runs for widgets
        // that already show this item.
        if (appWidgetId > 0) {
            val widgetData =
                CountdownWidgetData(appWidgetId, uniqueId)
            CountdownHelper.saveCountdownWidgetData(context, widgetData)
        }

        // The lookup runs after the save, so its result can include appWidgetId itself.
        val appWidgetIds =
            CountdownHelper.getCountdownWidgetIdsByUniqueId(
                context,
                uniqueId
            )
        // No broadcast is sent when no widget shows this item.
        if (appWidgetIds.isNotEmpty()) {
            // send broadcast to show the same event items.
            val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, CountdownProvider::class.java)
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            context.sendBroadcast(update)
        }
    }
}
