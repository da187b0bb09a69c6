/*
 * Stores one named setting as a LitePal table row with a unique, indexed name, a string value, an
 * integer value and a date that defaults to when the object was created.
 */
package com.zalnenix.www.ui.setting.model

import java.util.Date

import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

class Setting : LitePalSupport() {

    var id: Int = 0

    @Column(unique = true, index = true)
    lateinit var name: String

    lateinit var sval: String

    var nval: Int = 0

    var mdate: Date = Date()

    var u_id : Int = 0


}
