// Stand-in for the home_widget Flutter plugin (not to be had here): the native half that keeps
// the data the Dart side saves for the widgets, and the handles of its background callback.
package es.antonborri.home_widget

import android.content.Context
import android.content.SharedPreferences

class HomeWidgetPlugin {
    companion object {
        private const val PREFERENCES = "HomeWidgetPreferences"
        private const val INTERNAL_PREFERENCES = "InternalHomeWidgetPreferences"
        private const val CALLBACK_DISPATCHER_HANDLE = "callbackDispatcherHandle"
        private const val CALLBACK_HANDLE = "callbackHandle"

        /** The data the Dart side saved with HomeWidget.saveWidgetData. */
        fun getData(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        /** What the Dart side's HomeWidget.registerBackgroundCallback stores. */
        fun saveCallbackHandle(context: Context, dispatcher: Long, handle: Long) {
            context.getSharedPreferences(INTERNAL_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong(CALLBACK_DISPATCHER_HANDLE, dispatcher)
                .putLong(CALLBACK_HANDLE, handle)
                .apply()
        }

        fun getDispatcherHandle(context: Context): Long =
            context.getSharedPreferences(INTERNAL_PREFERENCES, Context.MODE_PRIVATE)
                .getLong(CALLBACK_DISPATCHER_HANDLE, 0)

        fun getHandle(context: Context): Long =
            context.getSharedPreferences(INTERNAL_PREFERENCES, Context.MODE_PRIVATE)
                .getLong(CALLBACK_HANDLE, 0)
    }
}
