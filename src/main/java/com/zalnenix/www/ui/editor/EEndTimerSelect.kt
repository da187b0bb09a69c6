/*
 * Lists the two end conditions a picker can offer: an end time or a repeat count.
 */
package com.zalnenix.www.ui.editor

enum class EEndTimerSelect {
    endTime,
    repeatCount
}
