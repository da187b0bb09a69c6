package com.zalnenix.www.base.data

/**
 * @description 模型数据
 */
data class VData<T>(
    var result: Int,
    var errorid: Int,
    var errordesc: String?,
    var vdata: T
)
