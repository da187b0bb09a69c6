/*
 * Mutable holder for two Float values, cx and cy, both reassignable.
 */
package com.zalnenix.www.ui.calendar.layout

class FloatSize(var cx: Float, var cy: Float)
