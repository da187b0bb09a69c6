// Stand-in for LitePal (org.litepal), not to be had here: marks a model field's column. A unique
// column refuses a second row with the same value; an indexed column gets an index.
package org.litepal.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val unique: Boolean = false, val index: Boolean = false)
