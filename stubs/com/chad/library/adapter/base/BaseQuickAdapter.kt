// Hands the 4.0.x package name of BaseRecyclerViewAdapterHelper4, which the code imports, on to
// the served 4.1.x library (package adapter4).
package com.chad.library.adapter.base

typealias BaseQuickAdapter<T, VH> = com.chad.library.adapter4.BaseQuickAdapter<T, VH>
