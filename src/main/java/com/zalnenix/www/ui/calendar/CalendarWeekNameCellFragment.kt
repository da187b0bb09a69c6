/*
 * Hosts one weekday-name cell. The arguments bundle carries a tag id and a column index as
 * strings. onCreateView tags the inflated view, and onActivityCreated fills in the weekday name
 * and styles it from CalendarLogicService. Reset and UpdateTextInfo later refresh the same
 * TextView; they need the view to exist, because requireView throws otherwise.
 */
package com.zalnenix.www.ui.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalnenix.www.R
import com.zalnenix.www.logic.CalendarLogicService

/**
 * param1 holds the tag id and param2 the column, both stored as strings by newInstance.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class CalendarWeekNameCellFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val parent = inflater.inflate(R.layout.fragment_calendar_week_name, container, false)
        // A null param1 sets a null tag; a non-numeric one throws NumberFormatException, which is
        // caught here, leaving the tag unset.
        try{
            parent.tag = param1?.toInt()
        }
        catch (ex:Exception){

        }

        return parent
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without param2 the text keeps the layout's default; a non-numeric param2 throws here.
        if(param2 != null){
            val column = param2!!.toInt()
            requireView().findViewById<TextView>(R.id.mWeekNameText).text = CalendarLogicService.oString.GetWeekNameItem(column)
            requireView().findViewById<TextView>(R.id.mWeekNameText).setTextColor(CalendarLogicService.oConfig.calendarTextColor)
            requireView().findViewById<TextView>(R.id.mWeekNameText).setTextSize(CalendarLogicService.oConfig.calendarTextFontSmallSize.toFloat())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super drops everything written to the bundle, including what super
        // stored.
        outState.clear()
    }

    /**
     * Only column is used; offsetMonth and tagId do not change the result.
     */
    public fun Reset(offsetMonth:Int,column:Int,tagId:Int){
        requireView().findViewById<TextView>(R.id.mWeekNameText).text = CalendarLogicService.oString.GetWeekNameItem(column)
    }

    public fun UpdateTextInfo(){
        requireView().findViewById<TextView>(R.id.mWeekNameText).setTextColor(CalendarLogicService.oConfig.calendarTextColor)
        requireView().findViewById<TextView>(R.id.mWeekNameText).setTextSize(CalendarLogicService.oConfig.calendarTextFontSmallSize.toFloat())
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CalendarWeekNameCellFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
