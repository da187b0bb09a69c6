/*
 * Configures a note widget. It lists notes from NoteWidgetHelper, and on a tap it maps the
 * launching appWidgetId to the chosen note's unique id. It then asks NoteProvider to redraw every
 * widget showing that note and returns RESULT_OK with the id. onCreate reads the widget id and
 * fromSetting from the extras. When opened from settings while MainActivity exists, it calls
 * ActivityCollector.finishAll and starts a fresh instance. If CalendarWidgetPin holds a pending
 * note id, it reports success at once.
 */
package com.zalnenix.www

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NoteConfigActivity : Activity() {
    /**
     * Stays INVALID_APPWIDGET_ID (0) when the intent carries no id, and then item taps do nothing.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private var adapter : NoteConfigAdapter? = null
    private var fromSetting = false /* 标记是否点击设置按钮到达 配置Activity */

    private lateinit var iv_back: ImageView
    private lateinit var rv_list: RecyclerView
    private lateinit var tv_empty: TextView

    /**
     * Must run before setData, which uses tv_empty and the adapter created here.
     */
    fun setView(){
        iv_back = findViewById(R.id.iv_back)
        rv_list = findViewById(R.id.rv_list)
        tv_empty = findViewById(R.id.tv_empty)

        iv_back.setOnClickListener {
            finish()
        }

        if (adapter == null){
            adapter = NoteConfigAdapter()
        }

        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
    }

    fun setData() {
        val noteItemList = NoteWidgetHelper.getNoteItemList(this)
        adapter?.submitList(noteItemList)
        tv_empty.visibility = if(noteItemList.isEmpty()) View.VISIBLE else View.GONE

        adapter?.setOnItemClickListener { adapter, view, position ->
            if (appWidgetId > 0) {
                val item = adapter.getItem(position)
                saveNoteWidget(item as NoteItem)

                val result = Intent()
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                setResult(RESULT_OK, result)
                finish()
            }
        }

    }

    /**
     * The mapping is saved before the lookup, so the returned ids already include appWidgetId and
     * the new widget is redrawn with the others on the same note.
     */
    fun saveNoteWidget(item: NoteItem){
        // 保存 noteItem 到 appWidgetId 的映射
        NoteWidgetHelper.saveNoteWidgetData(this, NoteWidgetData(appWidgetId, item.nt_unique_id))
        // 获取当前 noteItem 对应的 所有 appWidgetId
        val appWidgetIds = NoteWidgetHelper.getNoteWidgetIdsByUniqueId(this, item.nt_unique_id)
        // 根据当前 appWidgetIds 刷新 widget
        if (appWidgetIds.isNotEmpty()) {
            val intent = Intent(
                AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                null,
                this,
                NoteProvider::class.java
            )
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            sendBroadcast(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
            fromSetting = extras.getBoolean("fromSetting", false)
        }

        /* 由设置按钮进入 & App已经开启 & 主Activity已创建 */
        if (fromSetting && MyApplication.appInstance != null && MyApplication.appInstance!!.isMainActCreated()
        ){
            // 销毁掉所有 Activity
            ActivityCollector.finishAll()

            // 重新启动本 Activity
            val intent = Intent(this, NoteConfigActivity::class.java)
            // 传入参数：appWidgetId
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // The new instance gets only the widget id, so fromSetting is false there and it does
            // not restart again; this instance goes on with its own setup below.
            startActivity(intent)
        }

        // Set first so that leaving without a choice reports cancellation to the widget host,
        // which then drops the widget.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.activity_note_config)

        StatusBarUtil.setStatusBarTranslucent(this, true)

        // 存在待固定的笔记小组件时，直接返回成功并关闭本Activity
        if (!CalendarWidgetPin.pinNoteWidgetUniqueId.isNullOrEmpty()){
            // finish does not return, so setView and setData below still run.
            val result = Intent()
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            setResult(RESULT_OK, result)
            finish()
        }

        setView()
        setData()
    }

}
