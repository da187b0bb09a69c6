// Stand-in for LitePal (org.litepal), not to be had here: the Kotlin forms that take the model
// class as a type argument.
package org.litepal.extension

import org.litepal.FluentQuery
import org.litepal.LitePal

inline fun <reified T> FluentQuery.find(): List<T> = find(T::class.java)

inline fun <reified T> LitePal.findAll(): List<T> = findAll(T::class.java)
