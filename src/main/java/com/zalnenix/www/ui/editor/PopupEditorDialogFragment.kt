package com.zalnenix.www.ui.editor

// fragment 参数键：日期
private const val ARG_PARAM_DATE = "date"
