/*
 * Stores whether the privacy policy has been read as an int setting. 1 means read, and clearing
 * writes back the -1 default, so any value other than 1 reads as false.
 */
package com.zalnenix.www.ui.account

import com.zalnenix.www.ui.setting.model.SettingConfigDB

object PrivacyPolicyDB {

    val SettingKey_ReadPrivacyPolicy = "read_privacy_policy"
    val DefaultValue_ReadPrivacyPolicy = -1;

    fun getReadPrivacyPolicy() = SettingConfigDB.GetSettingIntValue(SettingKey_ReadPrivacyPolicy,DefaultValue_ReadPrivacyPolicy)==1

    fun setReadPrivacyPolicy(value:Boolean){
        if(value)
            SettingConfigDB.SetSettingIntValue(SettingKey_ReadPrivacyPolicy,1)
        else
            SettingConfigDB.SetSettingIntValue(SettingKey_ReadPrivacyPolicy,DefaultValue_ReadPrivacyPolicy)
    }
}
