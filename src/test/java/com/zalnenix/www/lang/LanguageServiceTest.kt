/*
 * Checks LanguageService against the language XML assets. init picks the file of the default
 * locale and answers lookups by id. Each locale tried maps to a code whose file declares one
 * shared set of String ids. The first test reads the default locale as US.
 */
package com.zalnenix.www.lang

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

@RunWith(RobolectricTestRunner::class)
class LanguageServiceTest {
    @Test
    fun loadsTheFileOfTheLocaleAndAnswersById() {
        LanguageService.init(RuntimeEnvironment.getApplication())

        assertEquals(ELangCode.usa, LanguageService.getLangCode())
        assertEquals("OK", LanguageService.GetLanguageById("IDS_BUTTON_OK"))
        assertEquals("LOCMONTH DTH, YYYY", LanguageService.GetLanguageById2("IDS_COMMON_STR_DATEYYYYMMDD"))
        // On a missing id, GetLanguageById answers with the id itself, while GetLanguageById2
        // answers null.
        assertEquals("IDS_NO_SUCH_TEXT", LanguageService.GetLanguageById("IDS_NO_SUCH_TEXT"))
        assertNull(LanguageService.GetLanguageById2("IDS_NO_SUCH_TEXT"))
    }

    @Test
    fun eachLocaleMapsToACodeWhoseFileHoldsTheSameIds() {
        val codes = listOf("zh-CN", "zh-TW", "zh-HK", "zh-Hant-MO", "ko-KR", "en-GB", "ja-JP").map {
            Locale.setDefault(Locale.forLanguageTag(it))
            LanguageService.getCurrentLanguage()
        }
        Locale.setDefault(Locale.US)
        // Three locales share cht and two share usa, so distinct() below leaves four files to
        // parse.
        assertEquals(listOf(ELangCode.chs, ELangCode.cht, ELangCode.cht, ELangCode.cht, ELangCode.kor, ELangCode.usa, ELangCode.usa), codes)

        val ids = codes.distinct().map { code ->
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            RuntimeEnvironment.getApplication().assets.open("language/$code.xml").use { input ->
                parser.setInput(input, null)
                generateSequence { parser.next().takeIf { it != XmlPullParser.END_DOCUMENT } }
                    .filter { it == XmlPullParser.START_TAG && parser.name == "String" }
                    .map { parser.getAttributeValue(null, "id") }.toSet()
            }
        }
        // The list collapses to one set only if every file holds the same ids; an id missing from
        // any one file fails here.
        assertEquals(listOf(ids[0]), ids.distinct())
    }
}
