/*
 * Search screen: each text change, or a tap on the search button with non-empty text, runs
 * CalendarLogicService.oData.Search and shows the results through ListItemAdapter. Tapping a
 * result row that carries a unique id records it and finishes the activity. onDestroy then
 * converts that id to a date and posts a sticky openEditor event carrying it.
 */
package com.zalnenix.www.ui.calendar.search

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.SearchView
import android.widget.TextView

import com.zalnenix.www.R
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.ext.uniqueIdToDate
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.extension.toCalendarSolarDate
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.model.item_table

import kotlinx.android.synthetic.main.activity_search.*

import org.greenrobot.eventbus.EventBus

class CalendarSearchActivity : BaseMvpActivity<CalendarSearchActivity, CalendarSearchPresenter>() {

    /**
     * Unique id of the tapped result; set only by gotoDay and read in onDestroy, where null means
     * no navigation is requested.
     */
    private var clickUniqueId : String? = null

    override fun createPresenter(): CalendarSearchPresenter {
      return CalendarSearchPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        clickUniqueId = null


        // Looks up the SearchView's internal search plate by its platform resource name and clears
        // its background; if no view is found, the styling is skipped.
        var search_plate_id = mSearchBox.context.getResources().getIdentifier("android:id/search_plate", null, null);
        var textBox = mSearchBox.findViewById<View>(search_plate_id);
        if (textBox != null){
            textBox.setBackgroundColor(Color.TRANSPARENT)
        }

        mTitleBarLeftIv.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        mSearchBox.setOnClickListener {
            setSearchBoxFocus()
        }
        mSearchButton.setOnClickListener {
            val query = mSearchBox.query.toString()
            // Unlike onQueryTextChange, the button ignores an empty query, so the current results
            // stay on screen.
            if (query.length > 0){
                val data = CalendarLogicService.oData.Search(query)
                setListview(data)
            }
        }
        mSearchBox.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Searches on every text change, including empty text, and replaces the list contents
            // with the result.
            override fun onQueryTextChange(newText: String?): Boolean {
                if(newText != null){
                    val data = CalendarLogicService.oData.Search(newText)
                    setListview(data)
                }
                return true;
            }

            // Returning true marks the submit as handled, so SearchView performs no default
            // action; results already come from text changes.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true;
            }
        })
        // Only rows whose date title carries a tag can be opened; ListItemAdapter sets that tag
        // only when a date could be derived from the item's unique id, so other rows are ignored.
        mListview.setOnItemClickListener { parent, view, position, id ->
            val mDateTitle = view.findViewById<TextView>(R.id.mDateTitle)
            val id = mDateTitle.tag as? String ?: return@setOnItemClickListener
            Log.v("listview", id)
            gotoDay(id)
        }
        setSearchBoxFocus()
    }

    /**
     * The adapter is created for the first result set; later calls swap its data and notify, which
     * works because ListItemAdapter reads its count and items from its data property.
     */
    private fun setListview(data : List<item_table>){
        if(mListview.adapter == null){
            val adapter = ListItemAdapter(this, R.layout.search_result_item, data)
            mListview.adapter = adapter
        }
        else{
            val adapter = mListview.adapter as ListItemAdapter
            adapter.data = data
            adapter.notifyDataSetChanged()
        }
    }

    private fun setSearchBoxFocus(){

        // Setting isIconified to false expands the SearchView before focus is requested.
        mSearchBox.isFocusable = true
        mSearchBox.isIconified = false
        mSearchBox.requestFocusFromTouch()
    }

    /**
     * Navigation is deferred: the id is recorded and the activity finishes, and onDestroy posts
     * the event.
     */
    private fun gotoDay(unique_id : String){

        clickUniqueId = unique_id
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    override fun onDestroy() {
        super.onDestroy()

        // Each step (id to date string, string to solar date, date to editor date) can yield null,
        // and any null ends here without posting; the event is sticky so a subscriber that
        // registers later still receives it.
        if (clickUniqueId != null){
            val dateStr = clickUniqueId!!.uniqueIdToDate()?: return
            val date = dateStr.toCalendarSolarDate()
            if (date != null){
                val editorDate = date!!.make()
                if (editorDate != null){
                    EventBus.getDefault().postSticky(
                            MessageEvent(EMessageType.openEditor).put(editorDate)
                    )
                }
            }
        }
    }
}
