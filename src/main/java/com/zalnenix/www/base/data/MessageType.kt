/*
 * String keys for message parameters of parcelable, serializable, int, string or boolean type,
 * visible only in this file.
 */
package com.zalnenix.www.base.data

/**
 * @description 消息参数键
 */

private const val KEY_PARCELABLE = "key_parcelable"
private const val KEY_SERIALIZABLE = "key_serializable"
private const val KEY_INT = "key_int"
private const val KEY_STRING = "key_string"
private const val KEY_BOOL = "key_bool"
