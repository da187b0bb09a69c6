/*
 * Fills a one-row grid with weekday-name fragments, one per column, and acts as the grid's
 * delegate. createItem creates and attaches a fragment and records it in fragmentList.
 * reCreateItem reuses the recorded fragment whose list position equals the tag id. Reset sets the
 * column count for a new offset and asks the grid to rebuild.
 */
package com.zalnenix.www.ui.calendar

import androidx.fragment.app.FragmentManager
import com.zalnenix.www.R
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.ui.calendar.base.IGridDelegate
import com.zalnenix.www.ui.calendar.layout.XUIGridLayout

class CalendarWeekNameGridController(offset:Int,mWeekName:XUIGridLayout,childFragmentManager:FragmentManager):IGridDelegate {
    public var grid:XUIGridLayout = mWeekName
    var fragmentList:MutableList<CalendarWeekNameCellFragment> = ArrayList()
    public var offsetContent:Int = offset
    var fragmentManager: FragmentManager = childFragmentManager

    init {
        grid.row = 1
        grid.column = CalendarLogicService.GetContentColumns(offsetContent)
        grid.delegate = this
        grid.Create9GridElements()
    }

    fun Reset(offset:Int){
        offsetContent = offset
        grid.row = 1
        grid.column = CalendarLogicService.GetContentColumns(offsetContent)
        grid.ReCreate9GridElements()
    }

    fun DeleteAll(){
        grid.Clear9GridElements()
    }

    override fun createItem(row: Int, column: Int, tagId: Int) {
        val oFragment = CalendarWeekNameCellFragment.newInstance(tagId.toString(),column.toString())
        fragmentList.add(oFragment)
        // The fragment is added to the R.id.mWeekName container under the tag id.
        // commitAllowingStateLoss lets the commit run even after state was saved, at the risk of
        // losing it.
        fragmentManager
            .beginTransaction()
            .add(R.id.mWeekName, oFragment, tagId.toString())
            .commitAllowingStateLoss()
    }

    override fun reCreateItem(row: Int, column: Int, tagId: Int) {
        // The list index must match the tag id, so a tag id beyond the recorded fragments throws
        // IndexOutOfBoundsException.
        val fragment = fragmentList[tagId]
        if(fragment!=null){
            fragment.Reset(offsetContent,column,tagId)
        }
    }

    override fun deleteItem(row: Int, column: Int, tagId: Int) {

    }

    override fun showColumn(index: Int): Boolean {
        return true
    }

    override fun layouted() {

    }

    public suspend fun UpdateWeekNameTextInfo(){
        fragmentList.forEach {
            it.UpdateTextInfo()
        }
    }


}
