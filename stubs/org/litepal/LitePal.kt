// Stand-in for LitePal (org.litepal), not to be had here: the entry point for queries over the
// database that assets/litepal.xml describes.
package org.litepal

import android.content.Context

object LitePal {
    /** Sets the context LitePal opens its database in (the application's). */
    @JvmStatic
    fun initialize(context: Context) {
        LitePalApplication.sContext = context.applicationContext
    }

    /** conditions[0] is an SQL where clause, the rest the values of its `?` placeholders. */
    @JvmStatic
    fun where(vararg conditions: String): FluentQuery = FluentQuery(conditions)

    @JvmStatic
    fun <T> findAll(modelClass: Class<T>): List<T> = FluentQuery(emptyArray()).find(modelClass)
}
