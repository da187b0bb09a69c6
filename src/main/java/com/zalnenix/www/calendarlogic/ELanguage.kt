package com.zalnenix.www.calendarlogic

/**
 * The language the engine picks festivals for; codes 0..5 follow ELangCode's order.
 */
enum class ELanguage(val value: Int) {
    ELanguage_Chs(0),
    ELanguage_Cht(1),
    ELanguage_Kor(2),
    ELanguage_Usa(3),
    ELanguage_Jpn(4),
    ELanguage_Vit(5)
}
