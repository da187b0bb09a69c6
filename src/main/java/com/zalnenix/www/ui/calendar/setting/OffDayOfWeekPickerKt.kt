package com.zalnenix.www.ui.calendar.setting
