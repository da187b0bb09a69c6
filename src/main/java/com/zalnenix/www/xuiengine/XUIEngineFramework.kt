/*
 * Loads the engine configuration from assets, first resbox.xml into XUIResBoxService and then
 * frame.xml into XUIXmlParseDataService.
 */
package com.zalnenix.www.xuiengine

import android.content.Context
import com.zalnenix.www.xuiengine.xml.XUIResBoxService
import com.zalnenix.www.xuiengine.xml.XUIXmlParseDataService

object XUIEngineFramework {
    fun initUIEngine(context: Context){
        val resboxXml = context.assets.open("config/resbox.xml")
        XUIResBoxService.InitializeResBox(resboxXml)

        val frameXml = context.assets.open("config/frame.xml")
        XUIXmlParseDataService.InitRawData(frameXml)
    }
}
