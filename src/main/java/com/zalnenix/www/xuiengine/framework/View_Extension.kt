package com.zalnenix.www.xuiengine.framework

import android.graphics.Color
import android.view.View
import java.util.WeakHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Each delegate factory returns a new object holding one value per thisRef, which starts as null.
 * Values are keyed weakly by thisRef.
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
        val curValue = WeakHashMap<Any?, String?>()

        override fun getValue(thisRef: Any?, property: KProperty<*>): String? {
            return curValue[thisRef]
        }
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            curValue[thisRef] = value
        }
    }
//endregion ViewStringDelegate

//region ViewColorDelegate

fun ViewColorDelegate() : ReadWriteProperty<Any?, Color?>{
    return object : ReadWriteProperty<Any?, Color?> {
        val curValue = WeakHashMap<Any?, Color?>()

        override fun getValue(thisRef: Any?, property: KProperty<*>): Color? {
            return curValue[thisRef]
        }
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Color?) {
            curValue[thisRef] = value
        }
    }
}

//endregion ViewColorDelegate
