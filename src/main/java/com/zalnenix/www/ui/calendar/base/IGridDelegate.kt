/*
 * Grid delegate callbacks for column visibility, creating, deleting and recreating per-cell items,
 * and finished layout.
 */
package com.zalnenix.www.ui.calendar.base

interface IGridDelegate {
    fun showColumn(col: Int): Boolean

    fun createItem(row: Int, col: Int, dayOfMonth: Int)

    fun deleteItem(row: Int, col: Int, dayOfMonth: Int)

    fun reCreateItem(row: Int, col: Int, dayOfMonth: Int)

    fun layouted()
}
