/*
 * A parsed element node holding its name, an attribute map, its child nodes and a parent link.
 */
package com.zalnenix.www.xuiengine.xml

class XUIRawDataObject{
    var parent : XUIRawDataObject? = null
    var name : String=""
    var propertys : MutableMap<String,String> = mutableMapOf()
    var subobj : MutableList<XUIRawDataObject> = mutableListOf()
}
