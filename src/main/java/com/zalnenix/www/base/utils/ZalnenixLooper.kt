/*
 * Singleton object whose loop() function takes no arguments and returns nothing.
 */
package com.zalnenix.www.base.utils

object ZalnenixLooper {
    fun loop() {
    }
}
