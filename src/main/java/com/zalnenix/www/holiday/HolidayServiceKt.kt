package com.zalnenix.www.holiday
