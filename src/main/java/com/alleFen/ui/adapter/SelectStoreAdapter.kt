package com.alleFen.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.alleFen.mvp.model.bean.Store
import com.garretor.shopassistant.center.R

class SelectStoreAdapter(layoutResId: Int, data: List<Store>)
    : BaseQuickAdapter<Store, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: Store?) {
        helper.setText(R.id.tv_name,item!!.user.store_name)
        helper.setText(R.id.tv_sub_title,item.user.store_address)
        // Sets the view's selected state, which state-based drawables on iv_check read, instead of
        // toggling visibility.
        helper.getView<ImageView>(R.id.iv_check).isSelected = item.user.isSelect
        if (!TextUtils.isEmpty(item.user.image)) {
            if (item.user.image.startsWith("http://")) {
                // The rewritten address is written back into item.user, so the upgrade persists
                // for later binds.
                item.user.image = item.user.image.replace("http://", "https://")
            }
        }
        Glide.with(mContext).load(item.user.image).into(helper.getView<ImageView>(R.id.iv_icon))
    }

}
