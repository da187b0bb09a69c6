/*
 * Keeps the device ID under one settings key, turning empty into null on read and null into empty
 * on write.
 */
package com.zalnenix.www.base.common

import com.zalnenix.www.ui.setting.model.SettingConfigDB

object AppInfoDB {
    val SettingKey_AndroidUnionId = "andorid_unionid"
    
    fun getAndoridUnionid()
     = SettingConfigDB.GetSettingStringValue(SettingKey_AndroidUnionId, "").ifEmpty { null }

    fun setAndoridUnionid(value:String?)
            = SettingConfigDB.SetSettingStringValue(SettingKey_AndroidUnionId, value ?: "")

}
