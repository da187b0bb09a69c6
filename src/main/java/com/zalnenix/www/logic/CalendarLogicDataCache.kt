/*
 * Caches item_table rows in memory by it_unique_id and writes every saved item back through
 * LitePal. Initload fills the cache from the database: it takes the logged-in user's rows, or only
 * rows with an empty u_mid when no one is logged in. SaveCalendarData can first merge an incoming
 * item's line-based content with the cached copy. MarkDown matches the lines by their text and
 * finds struck-through lines, and those lines can then be moved to the end. A second map keeps
 * history lists for each id. Lookups, saves and history reads and writes run inside
 * synchronized(lock), while DeleteCalendarHistory, ClearCalendarData, Initload and UninitLoad
 * change the maps without taking it.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.logic.model.item_table

import org.litepal.LitePal
import org.litepal.extension.findAll

public class CalendarLogicDataCache {
    private var dataCache = mutableMapOf<String, item_table>()
    /**
     * The public monitor that guards the maps here; outside code can synchronize on the same
     * object.
     */
    public val lock = Any()


    public fun GetCalendarItemByUniqueId(strClendarId: String): item_table? {
        synchronized(this.lock) {
            return this.dataCache[strClendarId]
        }
    }

    public fun GetCalendarItemByDate(date: String): item_table {
        // The id is the prefix followed by the date with its dashes removed.
        val strUniqueId = "dkcal_mdays_${date.replace("-","")}"
        var itemTable = GetCalendarItemByUniqueId(strUniqueId)
        // If nothing is cached, a new item_table is returned with only its id set; it is not put
        // into the cache or saved.
        if(itemTable == null) {
            itemTable = item_table()
            itemTable.it_unique_id = strUniqueId
        }
        return itemTable
    }

    public fun GetCalendarItemUniqueIds(): List<String> {
        // The keys are copied while the lock is held, so the caller can walk the list without
        // holding it.
        val list = ArrayList<String>()
        synchronized(this.lock) {
            for (strKey in this.dataCache.keys) {
                list.add(strKey)
            }
        }
        return list
    }

    /**
     * Returns the result of LitePal's updateAll or save, or null when the item has no id.
     */
    public fun SaveCalendarData(item: item_table, merge: Boolean = false): Any? {
        synchronized(this.lock) {
            val strClendarId = item.it_unique_id
            if (strClendarId != null) {

                var bInMem = false
                var itemDb: item_table? = null
                // Merging happens only when merge is true, a cached copy exists and that copy's
                // it_mtime is true; otherwise the incoming item just replaces the cache entry.
                if (merge) {
                    itemDb = this.dataCache[strClendarId]
                }
                if (itemDb != null && itemDb!!.it_mtime == true) {
                    val itemDbTmp = this.dataCache[strClendarId]
                    // The cached content is read before the map entry is replaced by item, then
                    // merged into item's own content.
                    var strDbContents = itemDbTmp?.it_content
                    this.dataCache[strClendarId] = item
                    bInMem = true
                    item.it_content = this.mergeCalendarData(strDbContents, item.it_content)
                    // The shared config decides whether struck lines are moved below the others
                    // after the merge.
                    if(CalendarLogicService.oConfig.cellTaskCompleteBack) {
                        item.it_content = this.sortContentData(item.it_content)
                    }
                }

                if (bInMem == false) {
                    this.dataCache[strClendarId] = item
                }

                // When a user is logged in, the row is matched on both id and u_mid: a match is
                // updated, otherwise u_mid is set on the item and a new row is saved.
                val strUid = LoginService.uMid
                var result: Any? = null
                if (strUid != null) {
                    var where = "it_unique_id=? and u_mid=?"
                    var q = LitePal.where(where, strClendarId, strUid)
                    var ret = q.find(item_table::class.java)
                    if (ret.size > 0) {
                        result = this.dataCache[strClendarId]
                            ?.updateAll("it_unique_id=? and u_mid=?", strClendarId, strUid)
                    } else {
                        this.dataCache[strClendarId]?.u_mid = strUid
                        result = this.dataCache[strClendarId]
                            ?.save()
                    }
                }

                // Uses a match on id alone when no one is logged in or when the user-matched write
                // gave null.
                if (result == null) {
                    var where = "it_unique_id=?"
                    var q = LitePal.where(where, strClendarId)
                    var ret = q.find(item_table::class.java)
                    if (ret.size > 0) {
                        result = this.dataCache[strClendarId]
                            ?.updateAll(where, strClendarId)
                    } else {
                        result = this.dataCache[strClendarId]
                            ?.save()
                    }
                }
                return result
            }
        }
        return null
    }


    /**
     * If either side is null, the other is returned. Otherwise the cache line order is kept, a
     * cache line is swapped for the stored line with the same text when that stored line is
     * struck, and stored lines whose text never appears in the cache are added at the end.
     * Example: stored lines struck A and C, with cache lines A and B, give struck A, B, C.
     */
    public fun mergeCalendarData(strDbConent: String?, strCacheContent: String?): String? {
        if (strDbConent == null) {
            return strCacheContent;
        }
        if (strCacheContent == null) {
            return strDbConent;
        }

        var mapDbList = LinkedHashMap<String, String>()
        for (line in strDbConent.lines()) {
            var md = MarkDown(line)
            // Because lines are keyed by mkText, stored lines with the same text collapse into the
            // last one.
            mapDbList.put(md.mkText, line)
        }
        var merged: String = "";
        var nIndex = 0;
        var cacheLines = strCacheContent.lines()
        for (lineCacheTxt in cacheLines) {

            var lineCache = lineCacheTxt

            var mdCache = MarkDown(lineCacheTxt)
            if (mapDbList.keys.contains(mdCache.mkText)) {
                var lineDb = mapDbList[mdCache.mkText];

                // a struck-through stored line wins over the cached one
                if (lineDb != null && MarkDown(lineDb).mkStrike) {
                    lineCache = lineDb
                }
                mapDbList.remove(mdCache.mkText)
            }

            // Newlines go only between cache lines, never after the last one.
            if (nIndex < cacheLines.size - 1) {
                merged += lineCache + "\n"
            } else {
                merged += lineCache
            }
            ++nIndex
        }

        // Leftover stored lines keep their order because the map is a LinkedHashMap; trimEnd then
        // drops the trailing newline.
        if (mapDbList.size > 0) {
            if (merged.isEmpty() == false) {
                merged += "\n"
            }
            for (dbTxt in mapDbList.entries) {
                var line = dbTxt.value;
                merged += line + "\n"
            }
        }

        return merged.trimEnd()
    }


    /**
     * Unstruck lines come first in their original order, followed by the struck lines in theirs.
     * Lines are joined with CRLF and the outer whitespace is trimmed, so leading blank lines are
     * lost too. Example: a, struck b, c becomes a, c, struck b.
     */
    public fun sortContentData(strConent: String?): String? {
        if (strConent == null) {
            return null
        }
        var strRet = ""
        val listStrkeLine = arrayListOf<String>()
        for (line in strConent.lines()) {
            val md = MarkDown(line)
            if (md.mkStrike) {
                listStrkeLine.add(line)
            } else {
                strRet += line + "\r\n"
            }
        }

        for (line in listStrkeLine) {
            strRet += line + "\r\n"
        }

        strRet = strRet.trim().trim()
        return strRet
    }



    public fun SaveCalendarData(list: List<item_table>, merge: Boolean) {
        for (itemTable in list) {
            // Items are saved one by one in list order, and the results are not kept.
            this.SaveCalendarData(itemTable, merge)
        }
    }


    private val dataHistoryCache = mutableMapOf<String, List<item_table>>()
    public fun GaveCalendarHistoryData(uniqueId: String): List<item_table>? {

        synchronized(this.lock) {
            return this.dataHistoryCache[uniqueId]
        }
    }


    public fun SaveCalendarHistoryData(uniqueId: String, list: List<item_table>) {
        synchronized(this.lock) {
            // An empty list is ignored, so any history already stored for the id stays.
            if (list.size > 0) {
                this.dataHistoryCache[uniqueId] = list
            }
        }
    }

    public fun DeleteCalendarHistory(uniqueId: String) {
        if (this.dataHistoryCache.keys.contains(uniqueId)) {
            this.dataHistoryCache.remove(uniqueId)
        }
    }


    public fun ClearCalendarData() {
        this.dataCache.clear()
        this.dataHistoryCache.clear()
    }


    /**
     * Reads the database, not the cache. An empty keyword returns an empty list, and results are
     * sorted by it_unique_id in descending order.
     */
    fun Search(keyWord: String): List<item_table> {
        var listRet: List<item_table> = arrayListOf<item_table>()
        synchronized(this.lock) {

            if (keyWord.length > 0) {
                var strUid = LoginService.uMid
                if (strUid != null) {
                    var q =
                        LitePal.where("u_mid=? and it_content like ?", strUid, "%${keyWord}%").order(
                            "it_unique_id desc"
                        )
                    listRet = q.find(item_table::class.java)
                } else {
                    var q =
                        LitePal.where("it_content like ?", "%${keyWord}%").order("it_unique_id desc")
                    listRet = q.find(item_table::class.java)
                }
            }

        }
        return listRet
    }


    fun Initload() {
        // Clears before reloading so that rows from a previous user do not stay in the cache.
        this.dataCache.clear()
        loadAllItemsDataFromDb()
    }

    fun UninitLoad() {
        this.dataCache.clear()
    }

    /**
     * When a user is logged in, rows with an empty u_mid are given that user's id, saved and
     * cached, and the user's own rows are cached. When no one is logged in, only rows with an
     * empty u_mid are cached. Rows with a null u_mid are skipped in both cases.
     */
    private fun loadAllItemsDataFromDb() {

        val tlist = LitePal.findAll<item_table>()
        val uMid = LoginService.uMid
        if (uMid != null) {
            for (t in tlist) {
                val strUniqueId = t.it_unique_id
                if (strUniqueId != null) {
                    if (t.u_mid != null && t.u_mid!!.isEmpty()) {
                        t.u_mid = uMid
                        t.save()
                        this.dataCache[strUniqueId] = t
                    } else if (t.u_mid == uMid) {
                        this.dataCache[strUniqueId] = t
                    }
                }
            }
        } else {

            for (t in tlist) {
                val strUniqueId = t.it_unique_id
                if (strUniqueId != null) {
                    if (t.u_mid != null && t.u_mid!!.isEmpty()) {
                        this.dataCache[strUniqueId] = t
                    }
                }
            }
        }

    }

}
