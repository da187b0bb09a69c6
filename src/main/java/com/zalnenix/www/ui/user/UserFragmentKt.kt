/*
 * Holds the argument keys shared by UserFragment's newInstance and onCreate.
 */
@file:JvmName("UserFragmentKt")

package com.zalnenix.www.ui.user

internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"
