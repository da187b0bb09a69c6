package com.zalnenix.www.logic.model

/** The event_table table (events): one class, held by transform/. */
typealias event_table = com.zalnenix.www.transform.event_table
