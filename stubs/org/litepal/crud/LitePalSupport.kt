// Stand-in for LitePal (org.litepal), not to be had here: the base of the model classes, each of
// which is a table (see LitePalDB for the mapping).
package org.litepal.crud

import org.litepal.LitePalDB

open class LitePalSupport {
    /**
     * Inserts the object as a new row and sets its id, or, once it has an id, writes every field
     * to that row. False when the database refuses it (a unique column's value taken, say).
     */
    fun save(): Boolean = LitePalDB.save(this)

    /**
     * Writes the fields that differ from a newly made object's to every row that conditions
     * select (conditions[0] an SQL where clause, the rest its `?` values; none selects all rows).
     * Returns the number of rows changed. A Date the constructor sets to the time of making counts
     * as changed unless both objects were made in the same millisecond.
     */
    fun updateAll(vararg conditions: String): Int =
        LitePalDB.update(this, conditions.firstOrNull(), conditions.drop(1))

    /** Like updateAll, for the row with this id. */
    fun update(id: Long): Int = LitePalDB.update(this, "id = ?", listOf(id.toString()))

    /** The next update or updateAll also writes this field (named as in the class) when it holds its default value. */
    fun setToDefault(fieldName: String) {
        fieldsToSetToDefault.add(fieldName.lowercase())
    }

    @Transient internal val fieldsToSetToDefault = mutableSetOf<String>()
}
