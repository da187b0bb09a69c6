package com.zalnenix.www.base.rx

//自定义错误
class BaseException(val errorid: Int?, val errordesc: String?) : Throwable()
