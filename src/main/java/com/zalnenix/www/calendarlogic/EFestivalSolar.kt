package com.zalnenix.www.calendarlogic

/**
 * Festival codes start at 0x2710 (10000) and rise by one per entry; 0 means no festival. The part
 * after EFestivalSolar_ names the languages a festival is shown for (Common: all of them).
 */
enum class EFestivalSolar(val value: Int) {

    EFestivalSolar_Null(0x0000),                          /* 无节日 */

    EFestivalSolar_Common_NewYear(0x2710),                /* 元旦 1-1 */
    EFestivalSolar_Common_WomensDay(0x2711),              /* 妇女节 3-8 */
    EFestivalSolar_Common_FoolsDay(0x2712),               /* 愚人节 4-1 */
    EFestivalSolar_Common_WorldHealthDay(0x2713),         /* 世界卫生日 4-7 */
    EFestivalSolar_Common_EarthDay(0x2714),               /* 世界地球日 4-22 */
    EFestivalSolar_Common_WorkersDay(0x2715),             /* 劳动节 5-1 */
    EFestivalSolar_Common_ChildrensDay(0x2716),           /* 儿童节 6-1 */
    EFestivalSolar_Common_NoTobaccoDay(0x2717),           /* 世界无烟日 5-31 */
    EFestivalSolar_Common_Hallowmas(0x2718),              /* 万圣节 11-1 */
    EFestivalSolar_Common_ThanksgivingDay(0x2719),        /* 感恩节 11月第四个星期四 */
    EFestivalSolar_Common_ChristmasEve(0x271A),           /* 平安夜 12-24 */
    EFestivalSolar_Common_Christmas(0x271B),              /* 圣诞节 12-25 */
    EFestivalSolar_Common_NewYearsEve(0x271C),            /* 新年前夜 12-31 */

    EFestivalSolar_ChsChtKor_ArborDay(0x271D),            /* 植树节 3-12 */

    EFestivalSolar_ChsCht_ValentinesDay(0x271E),          /* 情人节 2-14 */
    EFestivalSolar_ChsCht_MothersDay(0x271F),             /* 母亲节 5月第二个星期日 */
    EFestivalSolar_ChsCht_FathersDay(0x2720),             /* 父亲节 6月第三个星期日 */
    EFestivalSolar_ChsCht_TeachersDay(0x2721),            /* 教师节 9-10 */

    EFestivalSolar_Chs_315(0x2722),                       /* Chs：消费者权益日 3-15 */
    EFestivalSolar_Chs_QingNianJie(0x2723),               /* Chs：青年节 5-4 */
    EFestivalSolar_Chs_PartyBuildingDay(0x2724),          /* Chs：建党节 7-1 */
    EFestivalSolar_Chs_ArmysDay(0x2725),                  /* Chs：建军节 8-1 */
    EFestivalSolar_Chs_NationalDay(0x2726),               /* Chs：国庆节 10-1 */

    EFestivalSolar_Cht_2_28(0x2727),                      /* Cht：和平纪念日 2-28 */
    EFestivalSolar_Cht_TwNationalDay(0x2728),             /* Cht：国庆日 10-10 */

    EFestivalSolar_Kor_S0301(0x2729),                     /* Kor：三一节 3-1 */
    EFestivalSolar_Kor_S0505(0x272A),                     /* Kor：儿童节 5-5 */
    EFestivalSolar_Kor_S0606(0x272B),                     /* Kor：显忠日 6-6 */
    EFestivalSolar_Kor_S0815(0x272C),                     /* Kor：光复节 8-15 */
    EFestivalSolar_Kor_S1003(0x272D),                     /* Kor：开天节 10-3 */
    EFestivalSolar_Kor_S1009(0x272E),                     /* Kor：韩文日 10-9 */
    EFestivalSolar_Kor_S1225(0x272F),                     /* Kor：圣诞节 12-25 */

    EFestivalSolar_Usa_IndependenceDay(0x2730),           /* Usa：独立日 7-4 */
    EFestivalSolar_Usa_MartinLutherKingDay(0x2731),       /* Usa：马丁·路德·金纪念日 1月第三个星期一 */
    EFestivalSolar_Usa_LabourDay(0x2732),                 /* Usa：劳动节 9月第一个星期一 */
    EFestivalSolar_Usa_EasterDay(0x2733),                 /* Usa：复活节 */
    EFestivalSolar_Usa_GoodFriday(0x2734),                /* Usa：耶稣受难日 复活节前的星期五 */

    EFestivalSolar_Jpn_S0101(0x2735),                     /* Jpn：元日 1-1 */
    EFestivalSolar_Jpn_S01W21(0x2736),                    /* Jpn：成人之日 1月第二个星期一 */
    EFestivalSolar_Jpn_S0211(0x2737),                     /* Jpn：建国纪念日 2-11 */
    EFestivalSolar_Jpn_S0303(0x2738),                     /* Jpn：女儿节 3-3 */
    EFestivalSolar_Jpn_S0429(0x2739),                     /* Jpn：昭和之日 4-29 */
    EFestivalSolar_Jpn_S0503(0x273A),                     /* Jpn：宪法纪念日 5-3 */
    EFestivalSolar_Jpn_S0504(0x273B),                     /* Jpn：绿之日 5-4 */
    EFestivalSolar_Jpn_S0505(0x273C),                     /* Jpn：儿童之日 5-5 */
    EFestivalSolar_Jpn_S07W31(0x273D),                    /* Jpn：海之日 7月第三个星期一 */
    EFestivalSolar_Jpn_S09W31(0x273E),                    /* Jpn：敬老之日 9月第三个星期一 */
    EFestivalSolar_Jpn_S10W21(0x273F),                    /* Jpn：体育之日 10月第二个星期一 */
    EFestivalSolar_Jpn_S1103(0x2740),                     /* Jpn：文化之日 11-3 */
    EFestivalSolar_Jpn_S1123(0x2741),                     /* Jpn：勤劳感谢之日 11-23 */
    EFestivalSolar_Jpn_S1223(0x2742),                     /* Jpn：天皇诞生日 12-23 */

    EFestivalSolar_Vit_S4_30(0x2743),                     /* Vit：南方解放日 4-30 */
    EFestivalSolar_Vit_S5_19(0x2744),                     /* Vit：胡志明诞辰 5-19 */
    EFestivalSolar_Vit_NationalDay(0x2745);               /* Vit：国庆节 9-2 */

    companion object {
        private val VALUES = values()

        fun getByValue(value: Int): EFestivalSolar? {
            return VALUES.find { it.value == value }
        }
    }
}
