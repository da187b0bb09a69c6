/*
 * LitePal row for one named setting holding an Int and a String value; name is indexed and unique.
 */
package com.zalnenix.www.transform

import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport
import java.util.Date

class Setting : LitePalSupport() {
    var id:Int = 0

    @Column(index = true,unique = true)
    lateinit var name:String

    var nval:Int = 0

    lateinit var sval:String

    var u_id:Int = 0 // 0 - 公共， 用户的ID
    var mdate:Date = Date()
}
