/*
 * A resource-tree node: directories keep named children in mapRes, and leaves keep string content.
 */
package com.zalnenix.www.xuiengine.xml

class XUIResBoxData{
    var bIsDir : Boolean = false
    var parent : XUIResBoxData? = null
    var content : String = ""
    var name : String = ""
    var mapRes : MutableMap<String,XUIResBoxData> = mutableMapOf()
}
