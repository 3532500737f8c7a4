/*
 * Binds Memu items into icon-and-label rows: the name goes to tv_name, the icon is loaded with
 * Glide from a URL or a local resource depending on image_type, and a tv_count badge appears only
 * for nonzero counts.
 */
package com.alleFen.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.alleFen.mvp.model.bean.Memu
import com.alleFen.utils.ResUtils
import com.garretor.shopassistant.center.R

class MenuAdapter(layoutResId: Int, data: List<Memu>)
    : BaseQuickAdapter<Memu, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: Memu?) {
        helper.setText(R.id.tv_name,item!!.name)

        if(item.image_type=="url"){
            if (!TextUtils.isEmpty(item.image)) {
                if (item.image.startsWith("http://")) {
                    item.image = item.image.replace("http://", "https://")
                }
            }
            Glide.with(mContext).load(item.image).into(helper.getView<ImageView>(R.id.iv_icon))
        }else if(item.image_type=="local"){
            // Only "url" and "local" issue a load; any other image_type leaves the ImageView with
            // whatever the recycled holder last showed.
            Glide.with(mContext).load(ResUtils.getResourceByReflect(item.image)).into(helper.getView<ImageView>(R.id.iv_icon))
        }
        // A count of 0 hides the badge, while for example a count of 3 shows "3"; both branches
        // set visibility because holders are reused.
        if(item.count==0){
            helper.getView<TextView>(R.id.tv_count).visibility = View.GONE
        }else{
            helper.getView<TextView>(R.id.tv_count).visibility = View.VISIBLE
            helper.setText(R.id.tv_count,item.count.toString())
        }
    }

}
