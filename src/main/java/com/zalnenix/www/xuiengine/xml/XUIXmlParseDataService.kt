/*
 * Builds a tree of raw element objects from an XML stream and stores each top-level tree in a
 * shared map under its id attribute. InitRawData walks pull-parser events: it creates a node for
 * each start tag through SetRawData, links it under the open parent, and climbs back on each end
 * tag. GetRawDataFromFile reads that map and returns null for any id not yet parsed.
 */
package com.zalnenix.www.xuiengine.xml

import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object XUIXmlParseDataService {

    /**
     * Shared by all InitRawData calls; a later tree with an existing id replaces the earlier
     * entry.
     */
    var dictRawData: MutableMap<String, XUIRawDataObject> = mutableMapOf()


    @Throws(IOException::class, XmlPullParserException::class)
    fun InitRawData(frameXml: InputStream) {
        var factory = XmlPullParserFactory.newInstance()
        var xmlPullParser = factory.newPullParser()
        xmlPullParser.setInput(frameXml, null)
        var eventType = xmlPullParser.eventType

        // Holds the innermost open element, and is null between top-level elements.
        var parent: XUIRawDataObject? = null
        while (eventType != XmlPullParser.END_DOCUMENT) {
            var eleName = xmlPullParser.name;
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    // UI tags create no node, so their children attach to whatever element is
                    // open, or start new top-level trees if none is.
                    if (eleName != "UI") {
                        var sub = XUIRawDataObject()
                        SetRawData(xmlPullParser, sub)
                        if (parent != null) {
                            parent.subobj.add(sub)
                            sub.parent = parent
                        }
                        parent = sub
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (eleName != "UI") {
                        // Step back up to the enclosing element; a closed top-level element is registered by its id
                        if(parent?.parent != null){
                            parent = parent.parent
                        }else{
                            // A top-level tree with no id attribute is discarded.
                            var id = parent?.propertys?.get("id")
                            if (parent != null && id!= null) {
                                dictRawData.put(id, parent)
                            }
                            parent = null
                        }
                    }
                }
            }
            eventType = xmlPullParser.next()
        }

    }

    fun GetRawDataFromFile(viewId: String): XUIRawDataObject? {
        return dictRawData[viewId];
    }


    private fun SetRawData(parser: XmlPullParser, subData: XUIRawDataObject) {
        subData.name = parser.name
        for (i in 0 until parser.attributeCount) {
            subData.propertys.put(parser.getAttributeName(i), parser.getAttributeValue(i))
        }
    }
}
