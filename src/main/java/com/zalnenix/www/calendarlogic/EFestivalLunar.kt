/*
 * Lunar festival codes, with entries for one language marked Chs, Kor or Vit in their names and
 * comments. Apart from the first entry, the codes run consecutively from 0x4E20 to 0x4E2C.
 * getByValue scans all entries and returns null for any other code, such as 0x4E2D.
 */
package com.zalnenix.www.calendarlogic

enum class EFestivalLunar(val value: Int) {

    EFestivalLunar_Null(0x0000),                  /* 无节日 */

    EFestivalLunar_Chunjie(0x4E20),               /* 春节 */
    EFestivalLunar_Yuanxiao(0x4E21),              /* 元宵节 */
    EFestivalLunar_Duanwu(0x4E22),                /* 端午节 */
    EFestivalLunar_Qixi(0x4E23),                  /* 七夕节 */
    EFestivalLunar_Guijie(0x4E24),                /* 鬼节 */
    EFestivalLunar_Zhongqiu(0x4E25),              /* 中秋节 */
    EFestivalLunar_Chongyang(0x4E26),             /* 重阳节 */
    EFestivalLunar_Laba(0x4E27),                  /* 腊八节 */
    EFestivalLunar_Chs_Xiaonian(0x4E28),          /* Chs：小年 */

    EFestivalLunar_Chuxi(0x4E29),                 /* 除夕 */

    EFestivalLunar_Kor_L0408(0x4E2A),             /* Kor：四月初八 */

    EFestivalLunar_Vit_Zhongyuan(0x4E2B),         /* Vit：中元节 */
    EFestivalLunar_Vit_XiongWangJiZu(0x4E2C);     /* Vit：雄王忌祖 */

    companion object {
        private val VALUES = values()

        fun getByValue(value: Int): EFestivalLunar? {
            return VALUES.find { it.value == value }
        }
    }
}
