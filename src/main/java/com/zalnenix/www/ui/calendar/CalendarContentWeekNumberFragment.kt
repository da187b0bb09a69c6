/*
 * Shows the week number for one row of the month grid. newInstance stores the offset, row and
 * tagId as arguments, onCreate reads them back, and onViewCreated looks up the week item and
 * applies its number together with the configured colour and small font size. Reset rebinds the
 * existing view to a new offset and row without recreating it, while UpdateTextInfo changes only
 * the styling. Both call requireView, so they throw IllegalStateException unless onCreateView has
 * already returned a view.
 */
package com.zalnenix.www.ui.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zalnenix.www.R
import com.zalnenix.www.logic.CalendarLogicService

class CalendarContentWeekNumberFragment : Fragment() {
    /**
     * Remains 0 until the arguments or Reset set it, and is passed as the offset to
     * GetWeekNumberItemWithIndex.
     */
    private var offsetMonth: Int = 0
    private var row: Int = 0
    /**
     * Stays null when the fragment has no arguments, in which case the view tag is set to null.
     */
    private var tagId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            offsetMonth = it.getInt(ARG_PARAM1)
            row = it.getInt(ARG_PARAM2)
            tagId = it.getInt(ARG_PARAM3)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val pView = inflater.inflate(R.layout.fragment_calendar_content_week_number, container, false)
        try {
            // The view tag carries the same tagId that the controller uses as the map key and the
            // fragment tag.
            pView?.tag = tagId
        }
        catch (ex: Exception) {
        }
        return pView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws a NullPointerException if the fragment is not attached to a context.
        view.setBackgroundColor(ContextCompat.getColor(this.context!!, R.color.calendar_cell_bkgnd))
        val oWeekNumberItem = CalendarLogicService.GetWeekNumberItemWithIndex(offsetMonth, row)
        // When the row has no item, the label keeps the layout's default text and style.
        if (oWeekNumberItem != null) {
            requireView().findViewById<TextView>(R.id.mWeekNumber).text = oWeekNumberItem.nStartWeekNumber.toString()
            requireView().findViewById<TextView>(R.id.mWeekNumber).setTextColor(CalendarLogicService.oConfig.calendarTextColor)
            requireView().findViewById<TextView>(R.id.mWeekNumber).setTextSize(CalendarLogicService.oConfig.calendarTextFontSmallSize.toFloat())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Cleared after super, so the saved bundle is empty and the fragment depends only on its
        // arguments.
        outState.clear()// 确保清除所有保存的数据
    }

    /**
     * If the new row has no item, the fields change but the label keeps the previous week number.
     */
    fun Reset(offsetMonth: Int, row: Int, tagId: Int) {
        this.offsetMonth = offsetMonth
        this.row = row
        this.tagId = tagId
        val oWeekNumberItem = CalendarLogicService.GetWeekNumberItemWithIndex(offsetMonth, row)
        if (oWeekNumberItem != null) {
            requireView().findViewById<TextView>(R.id.mWeekNumber).text = oWeekNumberItem.nStartWeekNumber.toString()
            requireView().findViewById<TextView>(R.id.mWeekNumber).setTextColor(CalendarLogicService.oConfig.calendarTextColor)
            requireView().findViewById<TextView>(R.id.mWeekNumber).setTextSize(CalendarLogicService.oConfig.calendarTextFontSmallSize.toFloat())
        }
    }
    /**
     * Only the colour and size change; the number shown stays the same.
     */
    fun UpdateTextInfo() {
        requireView().findViewById<TextView>(R.id.mWeekNumber).setTextColor(CalendarLogicService.oConfig.calendarTextColor)
        requireView().findViewById<TextView>(R.id.mWeekNumber).setTextSize(CalendarLogicService.oConfig.calendarTextFontSmallSize.toFloat())
    }

    companion object {
        /**
         * newInstance writes these keys and onCreate reads them, so any change must be made in
         * both places.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"

        @JvmStatic
        fun newInstance(offsetContent: Int, row: Int, tagId: Int) =
            CalendarContentWeekNumberFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, offsetContent)
                    putInt(ARG_PARAM2, row)
                    putInt(ARG_PARAM3, tagId)
                }
            }
    }
}
