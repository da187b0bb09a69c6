/*
 * list starts null and stays null unless the parsed response fills it.
 */
package com.zalnenix.www.sync.net.protocol

/**
 * 下载数据--笔记结果集
 */
class DataDownloadReponce {
    var list: List<DataDownloadItemReponce>? = null
}
