package com.zalnenix.www.calendarlogic

/**
 * The 24 solar terms in calendar order, minor cold (1) to the winter solstice (24); 0 means the day
 * is no solar term.
 */
enum class ESolarKyureki24(val value: Int) {
    ESolarKyureki24_Null(0),                  /* 非节气 */

    ESolarKyureki24_MinorClod(1),             /* 小寒 */
    ESolarKyureki24_MajorCold(2),             /* 大寒 */
    ESolarKyureki24_StartOfSpring(3),         /* 立春 */
    ESolarKyureki24_RainWater(4),             /* 雨水 */
    ESolarKyureki24_AwakeningOfInsects(5),    /* 惊蛰 */
    ESolarKyureki24_VernalEquinox(6),         /* 春分 */
    ESolarKyureki24_ClearAndBright(7),        /* 清明 */
    ESolarKyureki24_GrainRain(8),             /* 谷雨 */
    ESolarKyureki24_StartOfSummer(9),         /* 立夏 */
    ESolarKyureki24_GrainFull(10),            /* 小满 */
    ESolarKyureki24_GrainInEar(11),           /* 芒种 */
    ESolarKyureki24_SummerSolstice(12),       /* 夏至 */
    ESolarKyureki24_MinorHeat(13),            /* 小暑 */
    ESolarKyureki24_MajorHeat(14),            /* 大暑 */
    ESolarKyureki24_StartOfAutumn(15),        /* 立秋 */
    ESolarKyureki24_LimitOfHeat(16),          /* 处暑 */
    ESolarKyureki24_WhiteDew(17),             /* 白露 */
    ESolarKyureki24_AutumnalEquinox(18),      /* 秋分 */
    ESolarKyureki24_ColdNew(19),              /* 寒露 */
    ESolarKyureki24_FrostDescent(20),         /* 霜降 */
    ESolarKyureki24_StartOfWinter(21),        /* 立冬 */
    ESolarKyureki24_MinorSnow(22),            /* 小雪 */
    ESolarKyureki24_MajorSnow(23),            /* 大雪 */
    ESolarKyureki24_WinterSolstice(24);       /* 冬至 */

    companion object {
        private val VALUES = values()

        fun getByValue(value: Int): ESolarKyureki24? {
            return VALUES.find { it.value == value }
        }
    }
}
