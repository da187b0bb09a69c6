// Stand-in for LitePal (org.litepal), not to be had here: the SQLite side. assets/litepal.xml
// names the database (<dbname value>, ".db" added), its <version value> and the model classes
// (<list><mapping class>), whose tables are made when the database is created or its version
// raised. A class's table is its simple name lower-cased, with an auto-increment "id" column (the
// model's own id field reads and writes it) and one column per instance field of type Int, Long,
// Boolean, String or Date (named as the field, lower-cased); static and transient fields are left
// out. Booleans are stored as 1 and 0, dates as milliseconds.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Xml
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport
import org.xmlpull.v1.XmlPullParser
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Date

internal object LitePalDB {
    private var helper: SQLiteOpenHelper? = null
    private var helperContext: Context? = null

    /** The database of the context LitePal was last given, opened on first use. */
    @Synchronized
    private fun db(): SQLiteDatabase {
        val context = LitePalApplication.getContext()
        if (helperContext !== context) {
            helper?.close()
            helper = open(context)
            helperContext = context
        }
        return helper!!.writableDatabase
    }

    private fun open(context: Context): SQLiteOpenHelper {
        var name = ""
        var version = 1
        val classes = mutableListOf<Class<*>>()
        context.assets.open("litepal.xml").use { input ->
            val parser = Xml.newPullParser()
            parser.setInput(input, null)
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "dbname" -> name = parser.getAttributeValue(null, "value")
                    "version" -> version = parser.getAttributeValue(null, "value").toInt()
                    "mapping" -> classes.add(Class.forName(parser.getAttributeValue(null, "class")))
                }
            }
        }
        if (!name.endsWith(".db")) name += ".db"
        return object : SQLiteOpenHelper(context, name, null, version) {
            override fun onCreate(db: SQLiteDatabase) = classes.forEach { createTable(db, it) }

            /**
             * On a raised version this stub only creates the tables that are missing, so an
             * existing table keeps its old columns and a field added to a model gets no column;
             * LitePal itself alters the tables on upgrade, adding the new columns and keeping the
             * rows.
             */
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)
        }
    }

    private fun tableName(modelClass: Class<*>) = modelClass.simpleName.lowercase()

    private fun columnName(field: Field) = field.name.lowercase()

    /**
     * A field of any other type, such as Float, Double, Short, Char or Byte, gets no column here
     * and is never read or written, unlike LitePal, which maps those types too.
     */
    private fun sqlType(type: Class<*>): String? = when (type) {
        Int::class.java, Int::class.javaObjectType, Long::class.java, Long::class.javaObjectType,
        Boolean::class.java, Boolean::class.javaObjectType, Date::class.java -> "integer"
        String::class.java -> "text"
        else -> null
    }

    /** The fields that are columns, the id field among them. */
    private fun columns(modelClass: Class<*>): List<Field> =
        generateSequence<Class<*>>(modelClass) { it.superclass }
            .takeWhile { it != LitePalSupport::class.java && it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
            .filter { sqlType(it.type) != null }
            .onEach { it.isAccessible = true }
            .toList()

    private fun createTable(db: SQLiteDatabase, modelClass: Class<*>) {
        val table = tableName(modelClass)
        val fields = columns(modelClass).filter { columnName(it) != "id" }
        val defs = fields.joinToString("") {
            val unique = if (it.getAnnotation(Column::class.java)?.unique == true) " unique" else ""
            ", ${columnName(it)} ${sqlType(it.type)}$unique"
        }
        db.execSQL("create table if not exists $table (id integer primary key autoincrement$defs)")
        for (field in fields.filter { it.getAnnotation(Column::class.java)?.index == true }) {
            val column = columnName(field)
            db.execSQL("create index if not exists ${table}_${column}_index on $table ($column)")
        }
    }

    /** The model's column values but id; with onlyChanged, those that differ from a new object's. */
    private fun values(model: Any, onlyChanged: Boolean): ContentValues {
        val fresh = if (onlyChanged) model.javaClass.getDeclaredConstructor().newInstance() else null
        val values = ContentValues()
        for (field in columns(model.javaClass)) {
            val column = columnName(field)
            val value = field.get(model)
            val toDefault = (model as? LitePalSupport)?.fieldsToSetToDefault?.contains(column) == true
            if (column == "id" || (fresh != null && value == field.get(fresh) && !toDefault)) continue
            when (value) {
                null -> values.putNull(column)
                is Int -> values.put(column, value)
                is Long -> values.put(column, value)
                is Boolean -> values.put(column, if (value) 1 else 0)
                is Date -> values.put(column, value.time)
                else -> values.put(column, value as String)
            }
        }
        return values
    }

    private fun idField(modelClass: Class<*>) = columns(modelClass).firstOrNull { columnName(it) == "id" }

    fun save(model: Any): Boolean {
        val table = tableName(model.javaClass)
        val idField = idField(model.javaClass)
        val id = (idField?.get(model) as Number?)?.toLong() ?: 0L
        return try {
            if (id > 0) {
                db().update(table, values(model, false), "id = ?", arrayOf(id.toString())) > 0
            } else {
                val rowId = db().insertOrThrow(table, null, values(model, false))
                val isLong = idField?.type?.kotlin?.javaObjectType == Long::class.javaObjectType
                idField?.set(model, if (isLong) rowId else rowId.toInt())
                true
            }
        } catch (e: SQLException) {
            false
        }
    }

    fun update(model: Any, where: String?, args: List<String>): Int {
        val values = values(model, true)
        (model as? LitePalSupport)?.fieldsToSetToDefault?.clear()
        if (values.size() == 0) return 0
        return db().update(tableName(model.javaClass), values, where, args.toTypedArray())
    }

    fun <T> find(modelClass: Class<T>, where: String?, args: List<String>, orderBy: String?): List<T> {
        val fields = columns(modelClass)
        val list = ArrayList<T>()
        db().query(tableName(modelClass), null, where, args.toTypedArray(), null, null, orderBy).use { cursor ->
            while (cursor.moveToNext()) {
                val model = modelClass.getDeclaredConstructor().newInstance()
                for (field in fields) {
                    val i = cursor.getColumnIndex(columnName(field))
                    if (i < 0 || (cursor.isNull(i) && field.type.isPrimitive)) continue
                    val type = field.type.kotlin.javaObjectType
                    field.set(model, when {
                        cursor.isNull(i) -> null
                        type == String::class.java -> cursor.getString(i)
                        type == Date::class.java -> Date(cursor.getLong(i))
                        type == Boolean::class.javaObjectType -> cursor.getInt(i) != 0
                        type == Long::class.javaObjectType -> cursor.getLong(i)
                        else -> cursor.getInt(i)
                    })
                }
                list.add(model)
            }
        }
        return list
    }
}
