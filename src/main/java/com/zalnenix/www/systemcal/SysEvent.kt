package com.zalnenix.www.systemcal

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoded input may omit any field.
 */
@Serializable
class SysEvent {

    /**
     * This String property leaves Any.hashCode() untouched, so hashing and equality stay
     * identity-based.
     */
    var hashCode:String? = null
    var id : Long = 0
    var calID : Long = 0

    var title : String? = null
    var description : String? = null

    var eventLocation : String? = null

    var displayColor : Int = 0       // event color
    var status : Int = 0             // event status

    var start : Long = 0
    var end : Long = 0

    var duration : String? = null

    var eventTimeZone : String? = null
    var eventEndTimeZone : String? = null

    var allDay : Int = 0

    var accessLevel : Int = 0        // event Privacy
    var availability : Int = 0       // event Show me as

    var hasAlarm : Int = 0

    var rRule : String? = null
    var rDate : String? = null

    var hasAttendeeData : Int = 0    // event has attendees or not

    var lastDate : Long = 0           // last date of repetition
}
