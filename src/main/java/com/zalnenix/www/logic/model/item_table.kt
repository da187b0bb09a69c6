package com.zalnenix.www.logic.model

/** The item_table table (day notes): one class, held by transform/. */
typealias item_table = com.zalnenix.www.transform.item_table
