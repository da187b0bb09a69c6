/*
 * Stand-in for AndroidPicker's DateMode (the library is not served): the wheels a date picker shows.
 */
package com.github.gzuliyujiang.wheelpicker.annotation

object DateMode {
    const val YEAR_MONTH_DAY = 0
}
