// Hands the 4.0.x package name of BaseRecyclerViewAdapterHelper4, which the code imports, on to
// the served 4.1.x library (package adapter4).
package com.chad.library.adapter.base.viewholder

typealias QuickViewHolder = com.chad.library.adapter4.viewholder.QuickViewHolder
