/*
 * Caches one computed month view. Each cell is indexed twice, by date key and by a "row-column"
 * key, and each row's week info is kept by row number. SetCalendarCell puts the same cell object
 * into both maps, so a change made through either lookup shows in the other.
 */
package com.zalnenix.www.logic

class CalendarLogicCacheData{


    var mapIndexCalendarCell= mutableMapOf<String,CalendarCell>()          //通过Row-Column值取出日历格值 。 Row-Column 比如 4-2 第五行第三列  mapIndexCalendarCell[4-2]可以取到
    var mapCalendarCell= mutableMapOf<String,CalendarCell>()               //通过日期key取出日历格值
    var mapWeekNumber = mutableMapOf<Int, CalendarWeekNumber>()           //通过行号取出本行的周数信息

    //日历缓存 ～ 保存节假日和日历信息的缓存 类
    var calendarDate:CalendarSolarDate? = null                 //当前缓存的数据对应的时期
    var monthIndex: Int? = null                               //当前的是 月中的第几个月
    var rowCount=0                                             //日历格行数
    var columnCount=0                                          //日历格列数

    fun SetCalendarCell(skey:String, row:Int, column:Int, cell: CalendarCell) {
        // The key for row 4, column 2 is "4-2"; a later call for the same position or date
        // replaces the earlier cell.
        mapIndexCalendarCell.put("$row-$column", cell)
        mapCalendarCell.put(skey, cell)

    }

    fun SetCalendarRowWeekNumber(row:Int, weekNumber: CalendarWeekNumber)
    {
        mapWeekNumber.put(row,weekNumber)
    }

    fun GetCalendarCell(row:Int, column:Int)  :CalendarCell? {
        // The key is built the same way as in SetCalendarCell, so both must stay in step for
        // lookups to find a cell; a position never set gives null.
        val key = row.toString()+"-"+column.toString()

        return if(mapIndexCalendarCell.keys.contains(key)) {
            mapIndexCalendarCell.get(key)
        } else {
            null
        }
    }

    fun GetCalendarRowWeekNumber(row:Int)  :CalendarWeekNumber?{
        // Returns null for a row never set.
        return mapWeekNumber.get(row)
    }

}
