/*
 * Stand-in for AndroidPicker's TextProvider contract (the library is not served): an item that
 * gives the text its wheel row shows.
 */
package com.github.gzuliyujiang.wheelview.contract

interface TextProvider {
    fun provideText(): String?
}
