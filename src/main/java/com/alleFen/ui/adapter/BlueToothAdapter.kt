/*
 * Binds each BlueTooth item to a list row for BaseQuickAdapter, writing its print_bluetooth_name
 * into tv_name and showing or hiding the iv_check icon according to isSelect.
 */
package com.alleFen.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.alleFen.mvp.model.bean.BlueTooth
import io.dcloud.base.R

class BlueToothAdapter(layoutResId: Int, data: List<BlueTooth>)
    : BaseQuickAdapter<BlueTooth, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: BlueTooth?) {
        val name: String = item!!.print_bluetooth_name
        helper.setText(R.id.tv_name, name)
        val check: Boolean = item.isSelect
        if (check) {
            // GONE rather than INVISIBLE, so an unselected row reserves no space for the icon;
            // both branches set visibility because recycled holders keep the last state.
            helper.getView<ImageView>(com.garretor.shopassistant.center.R.id.iv_check).visibility = View.VISIBLE
        } else {
            helper.getView<ImageView>(com.garretor.shopassistant.center.R.id.iv_check).visibility = View.GONE
        }
    }

}
