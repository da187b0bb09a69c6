// Stand-in for LitePal (org.litepal), not to be had here: a query being built, run by find.
package org.litepal

class FluentQuery internal constructor(private val conditions: Array<out String>) {
    private var orderBy: String? = null

    /** An SQL order-by clause, such as "name desc". */
    fun order(column: String): FluentQuery {
        orderBy = column
        return this
    }

    fun <T> find(modelClass: Class<T>): List<T> =
        LitePalDB.find(modelClass, conditions.firstOrNull(), conditions.drop(1), orderBy)
}
