/*
 * Extension functions that treat the end of a list as a stack top; pop and peek return null when
 * the list is empty.
 */
package com.zalnenix.www.base.utils

fun <T: Any> MutableList<T>.push(e: T) = add(size, e)
fun <T: Any> MutableList<T>.pop() = if (size > 0) removeAt(size - 1) else null
fun <T: Any> List<T>.peek()       = if (size > 0) get(size - 1) else null
fun <T: Any> List<T>.hasMore()        = size > 0
