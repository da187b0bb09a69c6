// Stand-in for LitePal (org.litepal), not to be had here: an Application that makes itself the
// context LitePal works in; LitePal.initialize sets that context too.
package org.litepal

import android.app.Application
import android.content.Context

open class LitePalApplication : Application() {
    init {
        sContext = this
    }

    companion object {
        internal var sContext: Context? = null

        @JvmStatic
        fun getContext(): Context = sContext!!
    }
}
