/*
 * Declares an empty class with no members, state or behavior.
 */
package com.zalnenix.www.xuiengine.xml

class XUIXmlParseDataServiceKt {
}
