/*
 * Turns string keys into display text for the device language. init loads
 * assets/language/<code>.xml into mapLanguage, and the code comes from the default locale, read
 * once on first use. Lookups made before init, or for keys the file lacks, return the key itself
 * (GetLanguageById) or null (GetLanguageById2).
 */
package com.zalnenix.www.lang

import android.content.Context
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.util.Locale

object LanguageService {

    /**
     * Filled only by loadLanguage, with id to text from each String element.
     */
    var mapLanguage = mutableMapOf<String, String>()
    private var curLanguageCode: ELangCode? =null


    /*
        初始化加载 对应的语言文件
     */
    fun init(context: Context) {
        // The load runs only while the map is empty, so a file with no String entries is read
        // again on every call.
        if (mapLanguage.size == 0) {
            loadLanguage(context)
        }
    }

    /*
        根据key获取对应的语言文本
     */
    fun GetLanguageById(id: String): String {
        if (mapLanguage.keys.contains(id)) {
            return mapLanguage[id]!!
        } else return id
    }

    /*
        根据key获取对应的语言文本
     */
    fun GetLanguageById2(id: String): String? {
        // Returning null instead of the key lets callers tell a missing entry from a translated
        // one.
        if (mapLanguage.keys.contains(id)) {
            return mapLanguage[id]
        } else return null
    }

    /*
        获取当前系统的语言
     */
    fun getCurrentLanguage(): ELangCode {
        val locale = Locale.getDefault()
        val language = locale.language
        val languageTag = locale.toLanguageTag()

        // Only Korean, English and Chinese are matched; every other language, Japanese and
        // Vietnamese included, gets usa, so jpn and vit never come from here.
        return when (language) {

            "ko" -> ELangCode.kor
            "en" -> ELangCode.usa
            "zh" -> {  //中文 在台湾和香港或语言标记含 hant 时选 繁体中文 其他都是简体中文
                // zh-TW and zh-HK give cht; otherwise a tag such as zh-Hant-MO gives cht and zh-CN
                // gives chs.
                if(locale.country.equals("tw",true) ||
                    locale.country.equals("hk",true)){
                    ELangCode.cht
                }else {
                    if (languageTag.contains("hant", true)) {
                        ELangCode.cht
                    } else ELangCode.chs
                }
            }
            else ->{
                ELangCode.usa
            }
        }
    }

    fun getLangCode():ELangCode{
        // The code is detected once and then kept, so a later locale change is not seen by
        // getLangCode or by loadLanguage.
        if(curLanguageCode ==null) {
            curLanguageCode = getCurrentLanguage()
        }
        return curLanguageCode!!
    }

    val langCode: ELangCode @JvmName("langCode") get() = getLangCode()

    /*
        加载对应的语言资源
     */

    private fun loadLanguage(context: Context) {
        val languageCode = getLangCode()
        val languageCodeFile = "language/${languageCode}.xml"
        // use closes the asset stream; if no file exists for the code, open throws out of init.
        context.getAssets().open(languageCodeFile).use { edata ->
        val parserFactory = XmlPullParserFactory.newInstance()
        val langParser = parserFactory.newPullParser()
        langParser.setInput(edata, null)
        var next = langParser.eventType;
        // Clearing first means a reload replaces the old entries instead of mixing two languages.
        mapLanguage.clear()
        while (next != XmlPullParser.END_DOCUMENT) {
            val tag = langParser.name
            when (next) {
                XmlPullParser.END_TAG -> {
                    when (tag) {
                        "String" -> {
                            // Attributes are read by position, 0 as the id and 1 as the text, not
                            // by name.
                            val id = langParser.getAttributeValue(0)
                            val text = langParser.getAttributeValue(1)
                            mapLanguage.put(id, text)
                        }
                    }
                }
            }
            println(tag)
            next = langParser.next()
        }
        }
    }

}
