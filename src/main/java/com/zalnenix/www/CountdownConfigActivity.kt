/*
 * Lets the user choose which countdown event a home-screen widget shows and reports the choice
 * back to the widget host. onCreate reads the widget id, may restart itself in a fresh task, then
 * either accepts at once or builds the list through setView and then setData. A tap stores the
 * widget-to-event link through CountdownHelper and broadcasts an update to CountdownProvider.
 */
package com.zalnenix.www

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CountdownConfigActivity : Activity() {

    /**
     * Stays INVALID_APPWIDGET_ID (0) when the launching intent carries no id, which disables item
     * taps in setData.
     */
    private var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID

    /**
     * Set from the "fromSetting" extra; only affects the restart step in onCreate.
     */
    private var fromSetting: Boolean = false

    private lateinit var iv_back: ImageView
    private lateinit var rv_list: RecyclerView

    private var adapter: CountdownConfigAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.let {
            appWidgetId = it.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            fromSetting = it.getBoolean("fromSetting", false)
        }

        // When the main activity already exists, every activity ActivityCollector tracks is
        // finished and a new instance is started with only the widget id, so that copy skips this
        // branch.
        if (fromSetting) {
            val application = MyApplication.appInstance
            if (application != null && application.isMainActCreated()) {
                ActivityCollector.finishAll()

                val configIntent = Intent(this@CountdownConfigActivity, CountdownConfigActivity::class.java)
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                startActivity(configIntent)
            }
        }

        // Set first so that leaving by back or iv_back reports a cancel; under the widget contract
        // the host then drops the new widget.
        setResult(RESULT_CANCELED)

        setContentView(R.layout.activity_countdown_config)
        StatusBarUtil.setStatusBarTranslucent(this@CountdownConfigActivity, true)

        // When CalendarWidgetPin holds a unique id, the widget is accepted at once with OK and no
        // choice is made here.
        if (!TextUtils.isEmpty(CalendarWidgetPin.pinCountdownWidgetUniqueId)) {
            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            setResult(RESULT_OK, resultValue)
            finish()
        }

        setView()
        setData()
    }

    fun setView() {
        iv_back = findViewById(R.id.iv_back)
        rv_list = findViewById(R.id.rv_list)

        iv_back.setOnClickListener {
            finish()
        }

        // Reuses an existing adapter so a second setView call keeps its list.
        if (this.adapter == null) {
            adapter = CountdownConfigAdapter()
        }

        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
    }

    fun setData() {
        val itemList = CountdownHelper.getCountdownItemNormalList(this)
        adapter?.submitList(itemList)
        adapter?.setEmptyViewLayout(this, R.layout.layout_empty)
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (appWidgetId > 0) {
                val item = adapter.getItem(position) as CountdownItem
                saveCountdownWidget(item)

                val resultValue = Intent()
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                setResult(RESULT_OK, resultValue)
                finish()
            }
        }
    }

    /**
     * Saves the widget's event first, so the following lookup includes this widget; every widget
     * showing the same event then gets one APPWIDGET_UPDATE broadcast to CountdownProvider.
     */
    fun saveCountdownWidget(item: CountdownItem) {
        CountdownHelper.saveCountdownWidgetData(this, CountdownWidgetData(appWidgetId, item.ev_unique_id))

        val appWidgetIds = CountdownHelper.getCountdownWidgetIdsByUniqueId(this, item.ev_unique_id)
        if (appWidgetIds.isNotEmpty()) {
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, CountdownProvider::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            sendBroadcast(intent)
        }
    }

}
