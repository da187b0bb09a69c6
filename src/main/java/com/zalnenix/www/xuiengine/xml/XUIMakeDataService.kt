/*
 * Walks a raw-data tree recursively. An XUIView node yields a new XUIView and any other name
 * yields null; child results are neither attached nor returned.
 */
package com.zalnenix.www.xuiengine.xml

import android.content.Context
import com.zalnenix.www.xuiengine.framework.XUIView

object XUIMakeDataService{
    fun CreateViewFromxxData(context: Context,rawData: XUIRawDataObject) : Any?{

        var rslt : Any? = null
        when(rawData.name){
            "XUIView" -> rslt = XUIView(context)
        }
        for(sub in rawData.subobj){
            CreateViewFromxxData(context,sub)
        }
        return rslt
    }
}
