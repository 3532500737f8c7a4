/*
 * Shows a full-screen, focusable list of BlueTooth entries in a RecyclerView and reports the
 * tapped position to an optional OnSelectListener. The constructor copies the caller's list into
 * mList, which is the adapter's backing list, then wires the item-click and cancel handlers. A tap
 * marks exactly one entry selected, reports its index and closes. Cancel only closes, without
 * telling the listener.
 */
package com.alleFen.view.popview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.alleFen.mvp.model.bean.BlueTooth
import com.alleFen.ui.adapter.BlueToothAdapter
import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R

class SelectBlueToothPopup : PopupWindow {

    private var mOnSelectListener: OnSelectListener? = null
    private var mList: ArrayList<BlueTooth> = ArrayList()
    /**
     * Must stay after mList: property initializers run in declaration order, and this order is
     * what makes the adapter share mList itself, which the constructor then fills.
     */
    private var mAdapter: BlueToothAdapter = BlueToothAdapter(R.layout.item_bluetooth_select, mList)
    private var mIndex: Int = 0

    constructor(context: Context, list: List<BlueTooth>) : super() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.popup_select_bluetooth, null)
        PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_content)
        recyclerView.adapter = mAdapter

        // An empty list leaves mList empty and skips the refresh.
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
        val title = view.findViewById<TextView>(R.id.tv_title)
        title.text = DYApp.getForeign("连接蓝牙打印")

        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                // Clears every flag before setting one, so only a single entry is selected; for
                // example, with three entries and i = 1, entries 0 and 2 end up false and entry 1
                // true. The flags are set on the same objects the caller passed in.
                for (blueTooth in mList) {
                    blueTooth.isSelect = false
                }
                mList[i].isSelect = true
                mAdapter.notifyDataSetChanged()

                mIndex = i
                // Without a listener the tap still updates the flags and closes the popup.
                if (mOnSelectListener != null) {
                    mOnSelectListener!!.select(i)
                }
                this@SelectBlueToothPopup.dismiss()
            }
        })

        val tvCancle = view.findViewById<TextView>(R.id.tv_cancle)
        tvCancle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@SelectBlueToothPopup.dismiss()
            }
        })
    }

    interface OnSelectListener {
        fun select(index: Int)
    }

    fun setOnSelectListener(selectListener: OnSelectListener) {
        mOnSelectListener = selectListener
    }

}
