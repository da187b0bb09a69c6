/*
 * Stand-in for AndroidPicker's LinkageProvider contract (the library is not served): the data of
 * up to three linked wheels, the second's and third's following the rows chosen before them.
 */
package com.github.gzuliyujiang.wheelpicker.contract

interface LinkageProvider {
    fun firstLevelVisible(): Boolean
    fun thirdLevelVisible(): Boolean
    fun provideFirstData(): MutableList<*>
    fun linkageSecondData(firstIndex: Int): MutableList<*>
    fun linkageThirdData(firstIndex: Int, secondIndex: Int): MutableList<*>
    fun findFirstIndex(firstValue: Any?): Int
    fun findSecondIndex(firstIndex: Int, secondValue: Any?): Int
    fun findThirdIndex(firstIndex: Int, secondIndex: Int, thirdValue: Any?): Int
}
