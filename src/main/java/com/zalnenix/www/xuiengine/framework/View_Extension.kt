package com.zalnenix.www.xuiengine.framework

import android.graphics.Color
import android.view.View
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Each delegate factory returns a new object holding one value, which starts as null. thisRef is
 * never read.
 */
var View.xid: String? by ViewStringDelegate()

var View.tagid: String? by ViewStringDelegate()

/**
 * Holds a Color object, not an int color.
 */
var View.backgroundColor : Color? by ViewColorDelegate()

//region ViewStringDelegate

fun ViewStringDelegate() : ReadWriteProperty<Any?, String?> =
    object : ReadWriteProperty<Any?, String?> {
        var curValue : String? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): String? {
            return curValue
        }
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            curValue = value
        }
    }
//endregion ViewStringDelegate

//region ViewColorDelegate

fun ViewColorDelegate() : ReadWriteProperty<Any?, Color?>{
    return object : ReadWriteProperty<Any?, Color?> {
        var curValue : Color? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): Color? {
            return curValue
        }
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Color?) {
            curValue = value
        }
    }
}

//endregion ViewColorDelegate
