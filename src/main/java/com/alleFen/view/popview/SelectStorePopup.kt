/*
 * Shows a full-screen, focusable store picker whose panel is sized to 70% of the screen height and
 * whose RecyclerView is backed by a copy of the caller's Store list. Tapping a row marks that
 * store's user as selected, reports the index through the optional OnSelectListener and dismisses.
 * The cancel button calls unSelect and then dismisses. Both paths skip the callback when no
 * listener has been set, but still close the popup.
 */
package com.alleFen.view.popview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.alleFen.mvp.model.bean.Store
import com.alleFen.ui.adapter.SelectStoreAdapter
import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R

class SelectStorePopup : PopupWindow {

    private var mOnSelectListener: OnSelectListener? = null
    private var mList: ArrayList<Store> = ArrayList()
    /**
     * Declared after mList so the adapter receives that same list instance, which the constructor
     * later fills; initializers run in declaration order.
     */
    private var mAdapter: SelectStoreAdapter = SelectStoreAdapter(R.layout.item_select_store, mList)
    private var mIndex: Int = 0

    private var mValue: String = ""

    constructor(context: Context, list: List<Store>) : super() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.popup_select_store, null)
        PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_content)
        recyclerView.adapter = mAdapter

        // An empty input keeps mList empty; entries are copied by reference, so selection flags
        // land on the caller's Store objects.
        if (!list.isEmpty()) {
            mList.clear()
            mList.addAll(list)
            mAdapter.notifyDataSetChanged()
        }
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(-0x50000000))

        val rlContent = view.findViewById<RelativeLayout>(R.id.rl_content)
        val params = rlContent.layoutParams
        // Overrides whatever height the layout gives rl_content: on a 1920-pixel-tall screen this
        // is 1920 * 0.7 = 1344, truncated by toInt.
        params.height = (ScreenUtils.getScreenHeight() * 0.7).toInt()
        rlContent.layoutParams = params

        val title = view.findViewById<TextView>(R.id.tv_title)
        title.text = DYApp.getForeign("请选择要登录的店铺")
        val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        btnCancel.text = DYApp.getForeign("取消")
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mOnSelectListener != null) {
                    mOnSelectListener!!.unSelect()
                }
                this@SelectStorePopup.dismiss()
            }
        })

        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                // Only one store ends up selected: all user flags are cleared first, then the
                // tapped row's flag is set, and the adapter is refreshed before the popup closes.
                for (store in mList) {
                    store.user.isSelect = false
                }
                mList[i].user.isSelect = true
                mAdapter.notifyDataSetChanged()

                if (mOnSelectListener != null) {
                    mOnSelectListener!!.select(i)
                }
                this@SelectStorePopup.dismiss()
            }
        })
    }

    interface OnSelectListener {
        fun select(index: Int)
        fun unSelect()
    }

    fun setOnSelectListener(selectListener: OnSelectListener) {
        mOnSelectListener = selectListener
    }

    fun setIndex(index: Int) {
        mIndex = index
    }
}
