/*
 * Keeps completeDate, a set of hyphen-free date keys, in step with the comma-joined CMPEDATE
 * string. Call Inited after deserialization to fill the set, and MakeComplete before saving to
 * write it back.
 */
@file:JvmName("EventInfoDataKt")

package com.zalnenix.www.logic.model

/**
 * A null date counts as not complete, and hyphens are stripped before the lookup.
 */
fun EventInfoData.isCompleteDate(date: String?): Boolean {
    date ?: return false

    val tDate = date.replace("-", "")

    if (completeDate.contains(tDate)) {
        return true
    }

    return false
}

fun EventInfoData.Inited() {
    initCompleteData()
}

fun EventInfoData.AddCompleteDate(date: String) {
    val tDate = date.replace("-", "")
    completeDate.add(tDate)
}

fun EventInfoData.RemoveCompleteDate(date: String) {
    val tDate = date.replace("-", "")
    completeDate.remove(tDate)
}

fun EventInfoData.MakeComplete() {
    this.CMPEDATE = completeDate.joinToString(",")
}

/**
 * Split entries are added exactly as stored, without the hyphen stripping AddCompleteDate applies.
 */
fun EventInfoData.initCompleteData() {
    completeDate.clear()
    CMPEDATE?.let {
        if (it.isNotEmpty()) {
            val arr = it.split(',')
            arr.forEach { a ->
                completeDate.add(a)
            }
        }
    }
}

fun EventInfoData.Copy(): EventInfoData {
    val eid = EventInfoData()
    eid.NOTIFYWECHAT = this.NOTIFYWECHAT
    eid.CMPEDATE = this.CMPEDATE
    completeDate.forEach {
        eid.completeDate.add(it)
    }
    return eid
}
