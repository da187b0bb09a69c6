/*
 * Pay-list wrapper passed to setWechatPayList, whose list stays null rather than empty until set.
 */
package com.zalnenix.www.ui.user.net.protocol

class PayListVDataReponce {
    var list : List<PayListItemReponce> ?= null
}
