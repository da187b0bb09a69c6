/*
 * Keeps per-line strike flags for cells, keyed by date and sub account, and for notes, keyed by
 * unique id, as JSON strings in the home widget's shared preferences. Each save reads the list,
 * replaces or appends the matching entry and line, then encodes the whole list again and commits
 * it. The lookups reload the stored list into the shared fields before searching. The
 * getLineStrike methods fall back to the caller's default when a line has no stored flag.
 */
package com.zalnenix.www

import android.content.Context
import es.antonborri.home_widget.HomeWidgetPlugin
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object DirtyDataHelper {

    /**
     * Stored JSON with extra fields still decodes instead of throwing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    const val SPKEY_DIRTY_CELL_LIST = "dirty_cells"
    /**
     * Holds the last list loaded; each lookup or cell save overwrites it from storage.
     */
    var dirtyCellList: ArrayList<DirtyCell> = arrayListOf()

    const val SPKEY_DIRTY_NOTE_LIST = "dirty_notes"
    /**
     * saveDirtyNote only reloads this from storage while it is empty; otherwise it works on the
     * list already in memory.
     */
    var dirtyNoteList: ArrayList<DirtyNote> = arrayListOf()

    fun getDirtyCellByDate(context: Context, date: String, sub_account_id: Int = 0): DirtyCell? {
        dirtyCellList = getDirtyCellList(context) as ArrayList<DirtyCell>

        for (item in dirtyCellList) {
            if (item.date == date && sub_account_id == item.sub_account_id)
                return item
        }

        return null
    }

    fun getDirtyNoteByUniqueId(context: Context, uniqueId: String): DirtyNote? {
        dirtyNoteList = getDirtyNoteList(context) as ArrayList<DirtyNote>

        for (item in dirtyNoteList) {
            if (item.nt_unique_id == uniqueId)
                return item
        }

        return null
    }

    fun getLineStrikeByCell(cell: DirtyCell, line: Int, strike: Boolean): Boolean {
        for (i in cell.lines!!) {
            if (i.line == line)
                return i.strike
        }

        return strike
    }

    fun getLineStrikeByNote(cell: DirtyNote, line: Int, strike: Boolean): Boolean {
        for (i in cell.lines!!) {
            if (i.line == line)
                return i.strike
        }

        return strike
    }

    fun saveDirtyCell(context: Context, date: String, line: Int, strike: Boolean,
                      sub_account_id: Int = 0) {
        // Copied into a fresh ArrayList so entries can be replaced by index.
        dirtyCellList = getDirtyCellList(context).toCollection(arrayListOf())

        var matchIndex = -1
        for (i in 0..dirtyCellList.size - 1) {
            if (dirtyCellList[i].date == date && sub_account_id == dirtyCellList[i].sub_account_id) {
                matchIndex = i
                break
            }
        }

        // No cell matches this date and sub account yet, so a new one holding only this line is
        // appended.
        if (matchIndex < 0) {
            dirtyCellList.add(DirtyCell(date, arrayListOf(DirtyLineData(line, strike)),
                    sub_account_id))

        } else {
            var isMatched = false
            val newLineList = (dirtyCellList[matchIndex].lines ?: arrayListOf()).toCollection(arrayListOf())
            for (i in 0..newLineList.size - 1) {
                if (newLineList[i].line == line) {
                    isMatched = true
                    newLineList[i] = DirtyLineData(line, strike)
                    break
                }
            }

            if (!isMatched)
                newLineList.add(DirtyLineData(line, strike))

            // The cell is rebuilt rather than changed in place, keeping the same date and sub
            // account.
            dirtyCellList[matchIndex] = DirtyCell(date, newLineList, sub_account_id)
        }

        // commit writes synchronously, so the stored JSON is updated before this returns.
        HomeWidgetPlugin.getData(context).edit()
                .putString(SPKEY_DIRTY_CELL_LIST, json.encodeToString(dirtyCellList)).commit()

    }

    fun saveDirtyNote(context: Context, uniqueId: String, line: Int, strike: Boolean) {

        if (dirtyNoteList.isEmpty())
            dirtyNoteList = getDirtyNoteList(context) as ArrayList<DirtyNote>

        var isMatched = false
        // For the matching note, an existing line has its flag changed in place; if no line
        // matches, the new line is appended to that note.
        outer@ for (i in 0..dirtyNoteList.size - 1) {
            if (dirtyNoteList[i].nt_unique_id == uniqueId) {
                isMatched = true

                for (a in 0..dirtyNoteList[i].lines!!.size - 1) {
                    if (dirtyNoteList[i].lines!![a].line == line) {
                        dirtyNoteList[i].lines!![a].strike = strike
                        // An updated existing line ends the whole search
                        break@outer
                    }
                }

                (dirtyNoteList[i].lines!! as ArrayList<DirtyLineData>).add(DirtyLineData(line, strike))
            }
        }

        // For an unknown id, a new note holding just this line is added.
        if (!isMatched) {
            val newLineList = arrayListOf<DirtyLineData>()
            newLineList.add(DirtyLineData(line, strike))
            dirtyNoteList.add(DirtyNote(uniqueId, newLineList))
        }

        HomeWidgetPlugin.getData(context).edit()
                .putString(SPKEY_DIRTY_NOTE_LIST, json.encodeToString(dirtyNoteList)).commit()
    }

    fun getDirtyCellList(context: Context): List<DirtyCell> {
        // A missing key decodes from an empty JSON array, giving an empty list.
        return json.decodeFromString(HomeWidgetPlugin
                .getData(context)
                .getString(SPKEY_DIRTY_CELL_LIST, "[]") ?: "[]")
    }

    fun getDirtyNoteList(context: Context): List<DirtyNote> {
        return json.decodeFromString(HomeWidgetPlugin
                .getData(context)
                .getString(SPKEY_DIRTY_NOTE_LIST, "[]") ?: "[]")
    }

}
