/*
 * Looks up a manifest meta-data value under the given key and turns any stored type into a string;
 * an absent, empty or unreadable value gives null.
 */
package channel

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the distribution channel that the manifest names in its meta-data.
 */
object ChannelReader {
    const val CHANNEL_KEY = "UMENG_CHANNEL"

    fun getChannel(context: Context, key: String = CHANNEL_KEY): String? {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get(key)?.toString()?.takeIf { it.isNotEmpty() }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
