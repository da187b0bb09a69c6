/*
 * Binds SubAccountItem rows into the item_sub_account_config layout for a BaseQuickAdapter list.
 * Each row shows the account name, and the read-only label appears only for read-only accounts.
 */
package com.zalnenix.www

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder

class SubAccountConfigAdapter : BaseQuickAdapter<SubAccountItem, QuickViewHolder>() {

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: SubAccountItem?) {
        val tv_name = holder.getView<TextView>(R.id.tv_name)
        val tv_readonly = holder.getView<TextView>(R.id.tv_readonly)
        // A null item shows an empty name and hides the label, because the null-safe comparison
        // with true yields false.
        val name = item?.name ?: ""
        tv_name.setText(name)
        val readonly = item?.readonly == true
        tv_readonly.visibility = if (readonly) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int,
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_sub_account_config, parent)
    }

}
