/*
 * Builds the text for a calendar cell from that date's events and the date's own item.
 * GetEventStringByCell joins the event contents with newlines and uses MarkDown to strike through
 * events marked complete on that date. GetDataStringByCell adds the item content and pairs the
 * text with the item's background colour. The async version runs both steps on Dispatchers.IO, and
 * the sync version runs them on the caller's thread.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.logic.model.isCompleteDate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun CalendarLogicService.GetEventStringByCell(cell: CalendarCell): String? {
    var list = oEvent.GetCalendarEventByDate(cell as CalendarSolarDate)
    var content: String? = null
    if(list.size > 0) {
        // isCompleteDate is given the cell key with every '-' removed.
        var oneDate = cell.make().replace("-", "")
        list.forEach {td ->
            if(td.ev_content == null) return@forEach
            var isRemove = false
            if(td.info != null && td.info!!.isCompleteDate(oneDate)) isRemove = true
            // content stays null until the first event that has content, and a newline goes before
            // each later one, so the text has no leading or trailing newline.
            if(content == null) content = ""
            else content += "\n"
            if(isRemove == true){
                val strContent = MarkDown(td.ev_content!!)
                strContent.mkStrike = true
                content += strContent.make()
            }
            else content += td.ev_content!!
        }
    }
    return content
}

fun CalendarLogicService.GetDataStringByCell(cell: CalendarCell, eventsText: String?): Pair<String, String>? {
    var strDate = cell.make()
    var dt = oData.GetCalendarItemByDate(strDate)
    var content = eventsText
    // Returns null only when there is no event text and no item content. Empty but non-null text
    // still goes on.
    if(dt.it_content == null && content == null) return null

    if(content == null) content = ""
    if(dt.it_content != null && dt.it_content!!.length > 0){
        if(content.length > 0) content += "\n"
        content += dt.it_content
    }
    var dataString = content
    // A missing background colour becomes an empty string.
    return Pair(dataString, dt.it_bgcolor ?: "")
}

suspend fun CalendarLogicService.GetEventDataStringByCell(cell: CalendarCell): Pair<String, String>? {
    return withContext(Dispatchers.IO) {
        var content = GetEventStringByCell(cell)
        return@withContext GetDataStringByCell(cell, content)
    }
}

fun CalendarLogicService.GetEventDataStringByCellSync(cell: CalendarCell): Pair<String, String>? {
    var content = GetEventStringByCell(cell)
    return GetDataStringByCell(cell, content)
}
