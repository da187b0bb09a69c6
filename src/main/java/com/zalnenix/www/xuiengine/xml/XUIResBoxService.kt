/*
 * Builds a XUIResBoxData tree from resbox XML in one pull-parser pass and keeps its root in
 * m_ResBox. curTag tracks the current node. The resbox element starts the root, other elements
 * under a directory become or reuse child nodes and descend into them, and property elements add
 * leaf entries by name. A content end tag climbs back to the parent. Values come from the value
 * attribute, or else from the element's inner markup.
 */
package com.zalnenix.www.xuiengine.xml

import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object XUIResBoxService {
    const val RESBOX_TAG = "resbox"
    const val RESBOX_NAME_PROPERTY = "name"
    const val RESBOX_CONTENT_TAG = "content"
    const val RESBOX_PROPERTY_TAG = "property"
    const val RESBOX_VALUE_PROPERTY = "value"

    var m_ResBox : XUIResBoxData? = null

    fun InitializeResBox(resboxXml: InputStream ){
        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()
        parser.setInput(resboxXml, null)
        var eventType = parser.eventType
        var curTag : XUIResBoxData? = null
        while(eventType!=XmlPullParser.END_DOCUMENT){
            // getName returns null for text and other non-tag events, so those events match
            // neither branch below.
            val name= parser.name
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when (name) {
                        RESBOX_TAG -> {
                            curTag = XUIResBoxData()
                            curTag.name = RESBOX_TAG
                            curTag.bIsDir = true
                            m_ResBox = curTag

                        }
                        RESBOX_CONTENT_TAG -> {
                            curTag?.bIsDir = true
                        }
                        RESBOX_PROPERTY_TAG -> {
                            val proto = XUIResBoxData()
                            proto.bIsDir = false
                            proto.parent = curTag
                            proto.name = parser.getAttributeValue(null, RESBOX_NAME_PROPERTY)
                            try{
                                // getAttributeValue returns null for a missing attribute, and
                                // assigning that null to the non-null content throws, which sends
                                // control to the catch.
                                proto.content = parser.getAttributeValue(null, RESBOX_VALUE_PROPERTY)
                            }
                            catch(e:Exception){
                                // no value attribute: the property's content is its inner markup
                                proto.content = getInnerXml(parser).toString()
                            }
                            curTag?.let {
                                it.mapRes?.put(proto.name,proto)
                            }

                        }
                        else -> {
                            curTag?.let {
                                // Elements under a node not yet marked as a directory are ignored,
                                // and curTag stays where it is.
                                if(it.bIsDir){
                                    if(!it.mapRes.keys.contains(name)){
                                        val child = XUIResBoxData()
                                        child.name = name
                                        child.parent = it
                                        it.mapRes.put(name,child)
                                    }
                                    // New children start with bIsDir false, so a nested content
                                    // element must mark them before they accept entries. For
                                    // example, colors, then content, then property x puts x into
                                    // colors, and the content end tag returns curTag to the root.
                                    curTag = it.mapRes[name]
                                }
                            }
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    when (name) {
                        RESBOX_CONTENT_TAG -> {
                            curTag?.let {
                                // Only content end tags move upward. From the root the parent is
                                // null, so later elements are ignored until another resbox element
                                // appears.
                                curTag=it.parent
                            }
                        }
                    }
                }
            }
            eventType = parser.next()
        }
    }


    // Collects the raw markup between the current start tag and its matching end tag
    fun getInnerXml(parser: XmlPullParser): String? {
        val sb = StringBuilder()
        // The parser is positioned on the property's start tag, so depth starts at 1.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> {
                    // The end tag that brings depth to 0 is the property's own. It is not appended
                    // and stays current, so the caller's next() moves past the property.
                    depth--
                    if (depth > 0) {
                        sb.append("</" + parser.name + ">")
                    }
                }
                XmlPullParser.START_TAG -> {
                    depth++
                    val attrSb = StringBuilder()
                    var i = 0
                    while (i < parser.attributeCount) {
                        attrSb.append(
                            parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(
                                i
                            ) + "\" "
                        )
                        i++
                    }
                    // Attributes are rebuilt in double quotes with a trailing space and without
                    // re-escaping, so b with k=v becomes <b k="v" >.
                    sb.append("<" + parser.name + " " + attrSb + ">")
                }
                else -> sb.append(parser.text)
            }
        }
        return sb.toString()
    }
}
