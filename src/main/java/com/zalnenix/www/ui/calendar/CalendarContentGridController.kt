/*
 * Builds and maintains the fragments of a month grid inside a child FragmentManager. The
 * constructor or reset sizes the grid from a month offset through CalendarLogicService and
 * registers this object as the grid's delegate, so the grid's Create, ReCreate and Clear passes
 * can reach createItem, reCreateItem and deleteItem. Those callbacks add, rebind or remove
 * fragments and keep the two tagId maps in step with the fragment manager. The refresh methods
 * then walk those maps. The offset has to be set before elements are built, because both item
 * callbacks do nothing while offsetContent is null.
 */
package com.zalnenix.www.ui.calendar

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zalnenix.www.R
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.ui.calendar.base.IGridDelegate
import com.zalnenix.www.ui.calendar.layout.XUIGridLayout

/**
 * Grid delegate. Column 0 holds week-number fragments in weekNumberFragments, other columns hold
 * cell fragments in cellFragments, both keyed by tagId.
 */
class CalendarContentGridController(offset: Int?, mWeekName: XUIGridLayout, childFragmentManager: FragmentManager): IGridDelegate {
    /**
     * Null means no grid has been built yet: reset uses it to choose between a first build and a
     * rebuild, and createItem and reCreateItem skip all work while it is null.
     */
    var offsetContent: Int? = null
    var weekNumberFragments: MutableMap<Int, CalendarContentWeekNumberFragment> = emptyMap<Int, CalendarContentWeekNumberFragment>().toMutableMap()
    var cellFragments: MutableMap<Int, CalendarContentCellFragment> = emptyMap<Int, CalendarContentCellFragment>().toMutableMap()
    var grid: XUIGridLayout
    var fragmentManager: FragmentManager
    /**
     * Holds 40F until a build reads the grid's width, and is refreshed before every build so that
     * new or rebound cells get the current value.
     */
    var cellMaxWidth: Float = 40F
    init {
        grid = mWeekName
        fragmentManager = childFragmentManager
        grid.delegate = this
        grid.autoSizeY = CalendarLogicService.oConfig.calendarAutoSizeDisplay
        // With a null offset the grid is left empty until reset supplies an offset.
        if (offset != null) {
            offsetContent = offset
            grid.row = CalendarLogicService.GetContentRows(offset)
            grid.column = CalendarLogicService.GetContentColumns(offset)+1 // 这里要加一下周数那一列
            // Read after row and column are set so it reflects the new column count; for example,
            // if GetContentColumns returns 7, the grid has 8 columns.
            cellMaxWidth = grid.GetCellMaxWidth()
            grid.Create9GridElements()
        }
    }
    fun reset(offset: Int) {
        grid.autoSizeY = CalendarLogicService.oConfig.calendarAutoSizeDisplay
        // A non-null offset means elements already exist, so they are rebound in place rather than
        // created a second time.
        if (offsetContent != null) {
            offsetContent = offset
            grid.row = CalendarLogicService.GetContentRows(offset)
            grid.column = CalendarLogicService.GetContentColumns(offset)+1 // 这里要加一下周数那一列
            cellMaxWidth = grid.GetCellMaxWidth()
            grid.ReCreate9GridElements()
        }
        else {
            offsetContent = offset
            grid.row = CalendarLogicService.GetContentRows(offset)
            grid.column = CalendarLogicService.GetContentColumns(offset)+1 // 这里要加一下周数那一列
            cellMaxWidth = grid.GetCellMaxWidth()
            grid.Create9GridElements()
        }
    }
    fun deleteAll() {
        grid.Clear9GridElements()
    }
    /**
     * Only records the offset; the grid is not resized or rebuilt.
     */
    fun initContentGrid(offset: Int) {
        offsetContent = offset
    }

    /**
     * Returns the row of the first cell, in map iteration order, whose isToday is true, or null
     * when no cell is today.
     */
    fun GetTodayRow(): Int? {
        var nIndex: Int? = null
        for ((_, oContentFragment) in cellFragments) {
            if (true == oContentFragment.isToday()) {
                nIndex = oContentFragment.getRow()
                break
            }
        }
        return nIndex
    }

    /**
     * With a date id, only cells for that date reload; with null, only cells whose current content
     * tag differs from their new tag reload. Collecting ids in a set collapses duplicate dates.
     */
    suspend fun  UpdateAllContent(sDateId: String?) {
        val dFirstReleaseDates: MutableSet<String> = emptySet<String>().toMutableSet()
        if (sDateId != null) {
            dFirstReleaseDates.add(sDateId)
            UpdateCalenarWithDateIds(dFirstReleaseDates)
        }
        else {
            // 看看如果不需要更新的，就跳过刷新
            for ((_, oContentFragment) in cellFragments) {
                val sContentTagId = oContentFragment.GetContetTagId()
                val sFutureTagId = oContentFragment.GetNewContentTagId()
                if (sContentTagId != sFutureTagId) {
                    dFirstReleaseDates.add(oContentFragment.GetDateId())
                }
            }
            // If no tag changed, the set is empty and nothing reloads.
            UpdateCalenarWithDateIds(dFirstReleaseDates)
        }
    }
    /**
     * Restyles text in both maps without reloading cell data.
     */
    suspend fun UpdateCalenarTextInfo() {
        for ((_, fragment) in weekNumberFragments) {
            fragment.UpdateTextInfo()
        }
        for ((_, oContentFragment) in cellFragments) {
            oContentFragment.updateCalendarTitleTextInfo()
        }
    }
    suspend fun UpdateCalendarCellInfo() {
        UpdateAllContent(null)
    }
    /**
     * Only day cells are cleared; week-number labels keep their text.
     */
    fun ClearCalendarCellInfo() {
        for ((_, oContentFragment) in cellFragments) {
            oContentFragment.clearCalendarCellTextInfo()
        }
    }
    /**
     * Matching is by date id, so every cell that shares a listed date reloads.
     */
    fun UpdateCalenarWithDateIds(dateIds: Set<String>) {
        if (dateIds.size == 0) {
            return
        }
        for ((_, oContentFragment) in cellFragments) {
            if (dateIds.contains(oContentFragment.GetDateId())) {
                oContentFragment.UpdateContentData()
            }
        }
    }
    /**
     * Week-number fragments keep the grid row, while day cells shift one column left, so grid
     * column 1 becomes cell column 0.
     */
    override fun createItem(row: Int, column: Int, tagId: Int) {
        offsetContent?.let {
            var fragment: Fragment
            if (column == 0) {
                fragment = CalendarContentWeekNumberFragment.newInstance(it, row, tagId)
            }
            else {
                fragment = CalendarContentCellFragment.newInstance(it, row, column-1, tagId) // 创建Cell的时候，列要-1
            }
            if (column == 0) {
                weekNumberFragments[tagId] = fragment as CalendarContentWeekNumberFragment
            }
            else {
                (fragment as CalendarContentCellFragment).setCellMaxWidth(cellMaxWidth)
                // The width is set before the fragment is added, so the cell has it from its first
                // layout.
                cellFragments[tagId] = fragment
            }
            // The fragment goes into the mCalendarContent container with tagId as its tag;
            // commitAllowingStateLoss lets the add run even after state has been saved.
            fragmentManager.beginTransaction().add(R.id.mCalendarContent, fragment, tagId.toString()).commitAllowingStateLoss()
        }
    }

    override fun reCreateItem(row: Int, column: Int, tagId: Int) {
        offsetContent?.let {
            if (column == 0) {
                weekNumberFragments[tagId]?.Reset(it, row, tagId)
            }
            else {
                val oFragment =cellFragments[tagId]
                // The width is set before Reset, in the same order that createItem uses.
                oFragment?.setCellMaxWidth(cellMaxWidth)
                oFragment?.Reset(it, row, column-1, tagId)
            }
        }
    }

    /**
     * Works whether or not an offset is set; an unknown tagId removes nothing and commits no
     * transaction.
     */
    override fun deleteItem(row: Int, column: Int, tagId: Int) {
        var fragment2Delete: Fragment?
        if (column == 0) {
            fragment2Delete = weekNumberFragments[tagId]
            weekNumberFragments.remove(tagId)
        }
        else {
            fragment2Delete = cellFragments[tagId]
            cellFragments.remove(tagId)
        }
        if (fragment2Delete != null) {
            fragmentManager.beginTransaction().remove(fragment2Delete).commitAllowingStateLoss()
        }
    }

    /**
     * Column 0 is shown only when showWeekNumber is on; every other column is always shown.
     */
    override fun showColumn(index: Int) = (index != 0 || CalendarLogicService.oConfig.showWeekNumber)

    override fun layouted() {
        // Logged at error level under the tag "layout".
        Log.e("layout", "layouted")
    }
}
