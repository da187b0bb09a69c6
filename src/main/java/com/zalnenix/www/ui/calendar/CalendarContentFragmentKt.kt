/*
 * Declares a file-private "param1" argument key.
 */
package com.zalnenix.www.ui.calendar

private const val ARG_PARAM1 = "param1"
