/*
 * Application class whose onCreate adds nothing beyond LitePalApplication's own setup.
 */
package com.zalnenix.www

import org.litepal.LitePalApplication

class ZalneNixApplication: LitePalApplication() {

    override fun onCreate() {
        super.onCreate()
    }

}
