/*
 * Converts between solar and lunar dates using two mirrored string maps: mapSolar goes from a
 * solar key to a lunar key, and mapLunar goes the other way. InitLunar fills both from JSON saved
 * in SettingConfigDB. When a converter finds no entry, makeLunars computes the dates around it
 * with CalendarLogicKt, adds them to both maps and saves mapSolar again. InitLunar should run
 * before any conversion, because once the maps hold entries it loads nothing.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.calendarlogic.CalendarLogicKt
import com.zalnenix.www.calendarlogic.CalendarLunarDateKt
import com.zalnenix.www.addDays
import com.zalnenix.www.ui.setting.model.SettingConfigDB

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class CalendarLogicLunar {

    var mapLunar : MutableMap<String, String> = mutableMapOf()
    var mapSolar : MutableMap<String, String> = mutableMapOf()

    fun InitLunar() {
        // Returns at once if mapLunar has any entry, so the saved table is read at most once.
        if(this.mapLunar.size > 0) return
        var solarLunarJson = SettingConfigDB.solarLunarJson
        if(solarLunarJson.length > 0){
            // Only mapSolar is saved. mapLunar is rebuilt by inverting it, so if two solar keys
            // share a lunar key, the last one visited wins.
            this.mapSolar = Json.decodeFromString(solarLunarJson)
            this.mapSolar.forEach { (key, value) ->
                this.mapLunar.put(value, key)
            }
        }
    }

    /**
     * Returns null if the date is still missing after makeLunars has filled in its surrounding
     * window.
     */
    fun ConverterLunar(solar: CalendarSolarDate): CalendarLunarDate? {
        var solarKey = solar.make()
        if(this.mapSolar.keys.contains(solarKey)){
            return this.mapSolar.get(solarKey)?.let { CalendarLunarDate(it) }
        }
        makeLunars(solar)
        if(this.mapSolar.keys.contains(solarKey)){
            return this.mapSolar.get(solarKey)?.let { CalendarLunarDate(it) }
        }
        return null
    }

    fun ConverterSolar(lunar: CalendarLunarDate): CalendarSolarDate? {
        var lunarKey = lunar.make()
        if(this.mapLunar.keys.contains(lunarKey)){
            return this.mapLunar.get(lunarKey)?.let { CalendarSolarDate(it) }
        }
        makeLunars(lunar as CalendarSolarDate)
        if(this.mapLunar.keys.contains(lunarKey)){
            return this.mapLunar.get(lunarKey)?.let { CalendarSolarDate(it) }
        }
        return null
    }

    fun makeLunars(solar: CalendarSolarDate) {
        var sdate = solar.toDate()
        // The offsets -90 to 90 cover 181 days. Dates already in mapSolar are skipped, so only new
        // days are sent to the converter.
        for(d in -90..90){
            var date = sdate.addDays(d)
            var solar = CalendarSolarDate(date)
            val solarKey = solar.make()
            if(mapSolar.keys.contains(solarKey)) continue;
            var solarLunar = CalendarLunarDateKt()
            CalendarLogicKt.INSTANCE.Global_ConverterLunarWithDate(solar.toSolarKt(), solarLunar)
            val lunarKey = CalendarLunarDate(solarLunar).make()
            this.mapLunar.put(lunarKey, solarKey)
            this.mapSolar.put(solarKey, lunarKey)
        }
        // The whole mapSolar is written again after each call. If encoding throws, the error is
        // ignored and the JSON saved earlier stays.
        try{
            val solarLunarJson = Json.encodeToString(mapSolar)
            SettingConfigDB.solarLunarJson = solarLunarJson
        }catch (ex: Exception){
        }
    }

}
