package com.zalnenix.www.holiday

import com.google.gson.Gson
import com.zalnenix.www.base.common.UrlGlobal
import com.zalnenix.www.holiday.modal.EHoildayDataType
import com.zalnenix.www.holiday.modal.HoildayDatas
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Legal holidays and make-up work days ("xiu"/"ban" marks on the calendar cells), kept as the
 * server's JSON in HolidayServiceDB and held in memory by date ("yyyy-MM-dd").
 */
object HolidayService {
    private const val SYNC_INTERVAL_SECONDS = 24 * 60 * 60

    private var mapHoliday = mapOf<String, EHoildayDataType>()

    /** Reads the stored JSON again; nothing stored, or text that doesn't parse, leaves no marks. */
    fun InitDataFromDb() {
        mapHoliday = parse(HolidayServiceDB.getJsonData()) ?: mapOf()
    }

    fun GetHolidayType(date: String): EHoildayDataType? = mapHoliday[date]

    /**
     * Fetches the holidays from the service host at most once a day; a reply that parses is
     * stored and used at once, a failed one keeps what was held.
     */
    suspend fun GetInfoFromServer() {
        val now = (System.currentTimeMillis() / 1000).toInt()
        if (now - HolidayServiceDB.getLastSyncTimespan() < SYNC_INTERVAL_SECONDS) return
        val json = withContext(Dispatchers.IO) {
            try {
                OkHttpClient().newCall(Request.Builder().url(UrlGlobal.getLegalHoliday()).build()).execute().use {
                    if (it.isSuccessful) it.body?.string() else null
                }
            } catch (e: Exception) {
                null
            }
        } ?: return
        val map = parse(json) ?: return
        HolidayServiceDB.setJsonData(json)
        HolidayServiceDB.setLastSyncTimespan(now.toLong())
        mapHoliday = map
    }

    private fun parse(json: String): Map<String, EHoildayDataType>? {
        if (json.isEmpty()) return null
        val datas = try {
            Gson().fromJson(json, HoildayDatas::class.java)
        } catch (e: Exception) {
            null
        } ?: return null
        return (datas.data ?: return null).mapNotNull { d ->
            EHoildayDataType.values().firstOrNull { it.value == d.type }?.let { d.date to it }
        }.toMap()
    }
}
