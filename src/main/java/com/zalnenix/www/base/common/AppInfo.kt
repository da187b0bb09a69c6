/*
 * Gathers app and device identity: version strings from the package manager, hardware and OS
 * fields from Build, a user-facing device name, a stored unique ID and a cached tablet check. Most
 * calls go through LitePalApplication's context, so that context must be ready first. versionCode
 * is a fixed number, and AutoUpdate compares the server's build against it.
 */
package com.zalnenix.www.base.common

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import java.util.UUID
import org.litepal.LitePalApplication

object AppInfo {

    private var _isTablet : Boolean? = null
    
    public var frameVisibleWidth = 0
    public var frameVisibleHeight = 0
    /**
     * A fixed build number that is not read from the package manager; AutoUpdate checks the fourth
     * version group against it.
     */
    val versionCode = 3100310

    fun getFullVersion() = LitePalApplication.getContext().let {
        it.packageManager.getPackageInfo(it.packageName, 0)
    }.run {
        versionName + "." + if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) longVersionCode else versionCode
        }


    fun getAppVersion() : String = LitePalApplication.getContext().let {
        it.packageManager.getPackageInfo(it.packageName, 0)
    }.run {
        versionName
    }

    fun getAppVersionCode() = LitePalApplication.getContext().let {
        it.packageManager.getPackageInfo(it.packageName, 0)
    }.run {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) (longVersionCode).toString() else versionCode.toString()
    }


    fun getSystemVersion() : String {
        return Build.VERSION.RELEASE
    }

    fun getSystemBuild()
            : String {
        return Build.ID
    }

    fun getGetSystemModel() : String {
        return Build.MODEL
    }

    fun getGetDeviceBrand() : String {
        return Build.BRAND
    }

    fun getGetUserName() : String {
        try {
            // The name is tried in three steps: the bluetooth name, then the global device name,
            // then Build.DEVICE, which is also used after any exception.
            val bluetoothName: String? = Settings.Secure.getString(LitePalApplication.getContext().getContentResolver(), "bluetooth_name")
            if (bluetoothName != null && bluetoothName.length > 0) {
                return bluetoothName
            }
            // A null result here throws because the variable is declared non-null, and the catch
            // below then falls back to Build.DEVICE.
            val deviceName: String = Settings.Global.getString(LitePalApplication.getContext().getContentResolver(), Settings.Global.DEVICE_NAME)
            if (deviceName.length > 0) {
                return deviceName
            }
        } catch (e: Exception) {
        }

        return Build.DEVICE
    }

    fun getAndroidUniqueId(): String? {
        // A stored ID is returned first, and ANDROID_ID is read only when none has been stored.
        return AppInfoDB.getAndoridUnionid()
            ?: let {
                var id:String
                try {
                    id = Settings.Secure.getString(LitePalApplication.getContext().contentResolver, Settings.Secure.ANDROID_ID)
                } catch (e:Exception) {
                    id = UUID.randomUUID().toString()
                    AppInfoDB.setAndoridUnionid(id)
                }
                
                if(id != null) {
                    // For example "0000000000000000" shrinks to "", length 0, so it gets replaced;
                    // an empty ID takes the same path. Only these generated UUIDs are stored, and
                    // a valid ANDROID_ID is returned without being saved.
                    val removeZero = id.replace("0", "").length == 0  // 有些机型android id为0的数量很多。所以这种值均为非法值需要重新生成id
                    if(removeZero) {
                        // 使用随机数
                        id = UUID.randomUUID().toString()
                        AppInfoDB.setAndoridUnionid(id)
                    }
                }
                
                id
            }
        
    }

    fun getAndroidDeviceId() : String {
        return Build.BOARD
    }

    fun isTablet(context:Context) : Boolean {
        if(_isTablet == null) {
            // The result is cached on the first call, so the context passed to later calls makes
            // no difference.
            _isTablet = (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }
        return _isTablet ?: false
    }

    var sChannelId : String = "dkcweb"

    public fun getUserAgent() : String{
        return "ZalneNix-Android, " + getAppVersion()
    }
}
