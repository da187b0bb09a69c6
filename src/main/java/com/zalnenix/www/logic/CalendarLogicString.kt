package com.zalnenix.www.logic

import com.zalnenix.www.calendarlogic.CalendarLogicKt
import com.zalnenix.www.calendarlogic.EFestivalLunar
import com.zalnenix.www.calendarlogic.EFestivalSolar
import com.zalnenix.www.calendarlogic.ESolarKyureki24
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService

class CalendarLogicString {

    //-------------------------------------------------------------------
    // Weekday Name
    // input:
    //      column: Calendar UI column
    // output:
    //      Mapped weekday name, and `""` if the column is beyond CALENDAR_COUNT_DAYOFWEEK
    fun GetWeekNameItem(column: Int): String {
        // Only a column greater than CALENDAR_COUNT_DAYOFWEEK returns the empty string; a column
        // equal to the count still goes through the weekday lookup.
        var strResult: String = "";
        // Columns beyond CALENDAR_COUNT_DAYOFWEEK have no weekday name
        if (column > CalendarDefine.CALENDAR_COUNT_DAYOFWEEK) return strResult;
        // Get the mapped weekday corresponding to the input column ID
        val nWeek: Int = CalendarLogicKt.INSTANCE.Global_GetCalendarWeekByColumns(column);
        // Get the corresponding String Id for the specified weekday
        val strIdWeek: String = CalendarLogicStringIdService.GetWeekNameStringId(nWeek);
        // Query and replace the weekday string via its String Id
        strResult = LanguageService.GetLanguageById(strIdWeek);
        return strResult;
    };




    //-------------------------------------------------------------------
    // Local Month Name
    // input:
    //      nMonth: mapped Month of all the 12 months
    // output:
    //      Corresponding local Month name
    fun GetLocalMonthName(nMonth: Int): String {
        var strResult: String = "";
        // Get the corresponding String Id for the input specified month
        val strIdMos: String = CalendarLogicStringIdService.GetMonthNameStringId(nMonth);
        // Query and replace the local month name string via its String Id
        strResult = LanguageService.GetLanguageById(strIdMos);
        return strResult;
    };




    // Check if support local day name, for CHS/CHT/KOR/JPN/VIT
    fun IsSupportLunar(): Boolean {
        val langCode: ELangCode = LanguageService.getLangCode();
        // Only these five language codes return true.
        when (langCode) {
            ELangCode.chs, ELangCode.cht, ELangCode.kor,
            ELangCode.jpn, ELangCode.vit -> {
                return true;
            }
            else -> {};
        }
        return false;
    };




    //-------------------------------------------------------------------
    // Get Localized formatted date to show YYYY-MM for the selected date
    // input:
    //      solarDate: the structure of Gregorian Date
    // output:
    //      Formatted date for Text
    fun GetPageDateItem(solarDate: CalendarSolarDate): String {
        // Get the formatted string [`IDS_COMMON_STR_DATEYYYYMM`] first
        val strIdDsdym: String = "IDS_COMMON_STR_DATEYYYYMM";

        val strStartDate: String = LanguageService.GetLanguageById(strIdDsdym);

        // Get the decimal year & month for the selected date
        val strLocYear: String = String.format("%d", solarDate.nYear);
        // Year and month are plain decimals with no padding, so March gives "3", not "03".
        // LOCMONTH is replaced last, so text from the month name is not scanned for YYYY or MM.
        val strLocMos: String = String.format("%d", solarDate.nMonth);

        // Get Localized Month Name
        val strLocMon: String = GetLocalMonthName(solarDate.nMonth);

        // Replace YYYY with strLocYear, MM with strLocMos, and LOCMONTH
        // with the Localized Month Name
        val strResult: String = strStartDate.replace("YYYY", strLocYear).replace("MM", strLocMos).replace("LOCMONTH", strLocMon);

        return strResult;
    };




    //-------------------------------------------------------------------
    // Show lunar day for Chinese, Korean, Japanese
    // input:
    //      solarDate: the structure of Gregorian Date
    //      lunarDate: the structure of Lunar Date
    //      bDispFull: to display the full lunar date or not
    // output:
    //      Pair of the text to show and the icon info
    fun GetLunarDayName(solarDate: CalendarSolarDate, lunarDate: CalendarLunarDate, bDispFull: Boolean): Pair<String, String> {
        var strFIntercalary: String = "";
        var strShow: String = "";
        var strIconInfo: String = "";

        // Leap month prefix, empty if not a leap month
        val nLeap: Int = lunarDate.nLeap;
        // Any nonzero nLeap counts as a leap month and adds the localized prefix.
        if (0 != nLeap) {
            val strIdRun = "IDS_COMMON_LUNARCAL_MON_RUN";
            strFIntercalary = LanguageService.GetLanguageById(strIdRun);
        }

        val eLang: ELangCode = LanguageService.getLangCode();
        // The day key is built from the number, so lunar day 15 gives
        // "IDS_COMMON_LUNARCAL_DAY_15".
        val strIdLDayPieces: String = String.format("IDS_COMMON_LUNARCAL_DAY_%d", lunarDate.nDay);
        when (eLang) {
            ELangCode.chs,
            ELangCode.cht -> {
                // Chinese uses the Gregorian month names for lunar months 2 to 11. Only months 1
                // and 12 are replaced by their lunar names below.
                var strLocalMos: String = GetLocalMonthName(lunarDate.nMonth);
                // The 1st and 12th lunar months have their own names
                if (1 == lunarDate.nMonth || 12 == lunarDate.nMonth)
                    strLocalMos = GetLocalLunarMonthName(lunarDate.nMonth);
                // With the full display, the text is prefix + month + day. On day 1 it is only
                // prefix + month, and on other days it is only the day name.
                if (bDispFull) {
                    strShow = strFIntercalary + strLocalMos + LanguageService.GetLanguageById(strIdLDayPieces);
                    strIconInfo = strFIntercalary + strLocalMos + LanguageService.GetLanguageById(strIdLDayPieces);
                }
                else if (1 == lunarDate.nDay) {
                    // First day of the lunar month shows the month name
                    strShow = strFIntercalary + strLocalMos;
                    strIconInfo = strFIntercalary + strLocalMos;
                }
                else {
                    strShow = LanguageService.GetLanguageById(strIdLDayPieces);
                    strIconInfo = LanguageService.GetLanguageById(strIdLDayPieces);
                }
            };
            // Korean shows no leap prefix: month 8, day 15 gives "8.15".
            ELangCode.kor -> {
                //Integer digits
                val strIconInfoTemplate = "%d.%d";
                strShow = String.format(strIconInfoTemplate, lunarDate.nMonth, lunarDate.nDay);
                strIconInfo = strShow;
            }
            ELangCode.jpn -> {
                // Japanese puts the leap prefix before month/day, so a non-leap month 8, day 15
                // gives "8/15".
                val strIconInfoTemplate = "%s%d/%d";
                strIconInfo = String.format(strIconInfoTemplate, strFIntercalary, lunarDate.nMonth, lunarDate.nDay);
                strShow = strIconInfo;
            }
            // Vietnamese and all other languages return two empty strings, even though
            // IsSupportLunar returns true for Vietnamese.
            ELangCode.vit -> {

            };
            else -> {};
        }
        // The first value is the text to show and the second is the icon info. They are equal in
        // every branch.
        return Pair(strShow, strIconInfo);
    };




    // Get Localized date pieces in format YYYY-MM-DD
    // input:
    //      solarDate: the structure of Gregorian Date
    //      sFormatStrId: String Id of the format, default format if empty
    // output:
    //      Formatted Gregorian Date for Text by the specified format
    fun GetFormatedLocalTime(solarDate: CalendarSolarDate, sFormatStrId: String = ""): String {
        // An empty sFormatStrId falls back to the IDS_COMMON_STR_DATEYYYYMMDD format.
        val strFDate: String = if (sFormatStrId.isNotEmpty())
            LanguageService.GetLanguageById(sFormatStrId)
        else
            LanguageService.GetLanguageById("IDS_COMMON_STR_DATEYYYYMMDD");

        // Get the decimal strings for the year, month, day of the date
        val strYear = String.format("%d", solarDate.nYear);
        val strMonth = String.format("%d", solarDate.nMonth);
        val strDay = String.format("%d", solarDate.nDay);

        // Get the Local Month Name
        val strLocalMos = GetLocalMonthName(solarDate.nMonth);

        //Resolve the DTH
        val strDay2 = when (solarDate.nDay) {
            // Days 11, 12 and 13 fall through to "th" (for example "11th" and "13th"), while 21
            // becomes "21st". These English suffixes are used whatever the language.
            1,21,31 -> "${strDay}st"
            2,22 -> "${strDay}nd"
            3,23 -> "${strDay}rd"
            else -> "${strDay}th"
        };

        // Tokens are replaced in this order, so the localized month name goes in last and is never
        // rewritten by the YYYY, MM, DD or DTH passes. DD is replaced before DTH, and the text
        // "DTH" contains no "DD".
        val strResult = strFDate
            .replace("YYYY", strYear)
            .replace("MM", strMonth)
            .replace("DD", strDay)
            .replace("DTH", strDay2)
            .replace("LOCMONTH", strLocalMos);

        return strResult;
    };




    //-------------------------------------------------------------------
    // Local Name for the 24 solar terms
    // input:
    //      eki: The solar term ID
    // output:
    //      The corresponding String of the specified solar term ID
    fun GetKyurki24Name(eki: ESolarKyureki24): String {
        // Get the corresponding String Id for the input solar term [eki]
        val strIdKyrk: String = CalendarLogicStringIdService.GetKyurki24NameStringId(eki);
        // Query and replace the solar term name string via its String Id
        return LanguageService.GetLanguageById(strIdKyrk);
    };




    //-------------------------------------------------------------------
    // Local Lunar Month Name
    // input:
    //      nMonth: the mapped Lunar Month ID of the 12 months
    // output:
    //      The corresponding String of the specified Lunar Month ID, `""` if out of 1..12
    fun GetLocalLunarMonthName(nMonth: Int): String {
        var strResult: String = "";
        // Months outside 1..12 return the empty string and skip the lookup.
        if (nMonth in 1..12) {
            val strIdLunarMos: String = String.format("IDS_COMMON_LUNARCAL_MON_%d", nMonth);
            strResult = LanguageService.GetLanguageById(strIdLunarMos);
        }
        return strResult;
    };




    //-------------------------------------------------------------------
    // Local names for Solar festivals
    // input:
    //      eFestival: festival ID
    // output:
    //      The corresponding String of the specified Solar Festival ID
    fun GetSolarFestivalName(eFestival: EFestivalSolar): String {
        // Get the corresponding String Id for the input festival [eFestival]
        val strIdFstv: String = CalendarLogicStringIdService.GetSolarFestivalStringId(eFestival);
        // Query and replace the festival string via its String Id
        return LanguageService.GetLanguageById(strIdFstv);
    };




    // Local names for Lunar festivals
    // input:
    //      eFestival: Lunar festival ID
    // output:
    //      The corresponding String of the specified Lunar Festival ID
    fun GetLunarFestivalName(eFestival: EFestivalLunar): String {
        // Get the corresponding String Id for the input festival [eFestival]
        val strIdFstv: String = CalendarLogicStringIdService.GetLunarFestivalStringId(eFestival);
        // Query and replace the festival string via its String Id
        return LanguageService.GetLanguageById(strIdFstv);
    }
}
