package com.alleFen.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.alleFen.mvp.model.bean.TopMemu
import com.alleFen.utils.ResUtils
import com.garretor.shopassistant.center.R

class TopMenuAdapter(layoutResId: Int, data: List<TopMemu>)
    : BaseQuickAdapter<TopMemu, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: TopMemu?) {
        helper.setText(R.id.tv_name,item!!.name)
        // The comparison is exact and case-sensitive, so for example "URL" matches neither branch
        // and the icon is left untouched.
        if(item.image_type=="url"){
            if (!TextUtils.isEmpty(item.image)) {
                if (item.image.startsWith("http://")) {
                    item.image = item.image.replace("http://", "https://")
                }
            }
            Glide.with(mContext).load(item.image).into(helper.getView<ImageView>(R.id.iv_icon))
        }else if(item.image_type=="local"){
            Glide.with(mContext).load(ResUtils.getResourceByReflect(item.image)).into(helper.getView<ImageView>(R.id.iv_icon))
        }
    }

}
