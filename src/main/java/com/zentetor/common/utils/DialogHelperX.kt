/*
 * Builds bottom-anchored wheel-picker dialogs for choosing an area code or a language, both
 * inflated from the same layout holding a WheelView plus cancel and confirm text views. Each
 * create method fills the wheel with one label per list entry, so a wheel index equals a list
 * index. The picked index lives in a local variable captured by the listeners. The built DialogX
 * goes into a companion field, where the button handlers and callers can reach it. Results reach
 * the caller through OnDialogResultListener.
 */
package com.zentetor.common.utils

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.alleFen.mvp.model.bean.AreaCode
import com.alleFen.mvp.model.bean.Config
import com.zentetor.common.view.DialogX
import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R
import com.garretor.shopassistant.center.model.KeyValueBean
import java.lang.ref.WeakReference

class DialogHelperX {
    companion object {
        /**
         * These hold the most recently created dialog of each kind; every create call overwrites
         * its field, and the button handlers read the field at click time.
         */
        var selectAreaCodeDialog: DialogX? = null
        var selectLanguageDialog: DialogX? = null

        /**
         * 选择区号
         *
         * @param context 上下文
         */
        fun createSelectAreaCodeDialog(
            context: WeakReference<Activity>,
            areaCodeList: List<AreaCode.DataBean>,
            onDialogResultListener: OnDialogResultListener<KeyValueBean>
        ) {
            // The activity must still be alive, since a cleared reference throws
            // NullPointerException here.
            val mActivity = context.get()!!
            val selectAreaCodeView =
                LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_areacode, null)

            // Labels are the codes as strings in list order, so wheel index n maps to
            // areaCodeList[n].
            val itemStr: MutableList<String> = ArrayList()
            areaCodeList.forEach { areaCodeListBean ->
                itemStr.add(areaCodeListBean.code.toString())
            }

            selectAreaCodeView.findViewById<WheelView>(R.id.wheelView).setTextSize(20f)
            selectAreaCodeView.findViewById<WheelView>(R.id.wheelView).setLineSpacingMultiplier(2f)
            selectAreaCodeView.findViewById<WheelView>(R.id.wheelView).setCyclic(false)

            // Starts at 0, so confirming without scrolling picks the first entry.
            var mIndex = 0

            //下拉的选中项
            val onItemSelectedListener: OnItemSelectedListener = object : OnItemSelectedListener {
                // Runs each time the wheel settles, so the caller receives a KeyValueBean of code
                // and show text while the user scrolls, not only on confirm; for example, stopping
                // on index 2 reports areaCodeList[2].
                override fun onItemSelected(index: Int) {
                    mIndex = index
                    val first = areaCodeList.get(index).code.toString()
                    val second = areaCodeList.get(index).show
                    val area = KeyValueBean(first, second)
                    onDialogResultListener.onDialogResult(area)
                }
            }

            selectAreaCodeView.findViewById<WheelView>(R.id.wheelView).setAdapter(ArrayWheelAdapter(itemStr))
            selectAreaCodeView.findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener(onItemSelectedListener)

            //取消选择
            selectAreaCodeView.findViewById<TextView>(R.id.tv_cacel).setOnClickListener {
                if (selectAreaCodeDialog != null) {
                    selectAreaCodeDialog!!.dismiss()
                }
            }

            //确定选择
            selectAreaCodeView.findViewById<TextView>(R.id.tv_determine).setOnClickListener {
                // Re-reports the last selected index, so confirming always delivers a result even
                // if the wheel was never moved.
                onItemSelectedListener.onItemSelected(mIndex)
                if (selectAreaCodeDialog != null) {
                    selectAreaCodeDialog!!.dismiss()
                }
            }

            // Full-width, content-height window pinned to the bottom of the screen.
            selectAreaCodeDialog = DialogX(mActivity, selectAreaCodeView)
            selectAreaCodeDialog!!.initDialog(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM,
                0,
                true,
                true
            )
        }

        /**
         * Receives the chosen item; T is KeyValueBean for area codes and the language bean for
         * languages.
         */
        interface OnDialogResultListener<T> {
            fun onDialogResult(dialogResult: T)
        }

        /**
         * 选择语言
         *
         * @param context 上下文
         */
        fun createSelectLanguageDialog(
            context: WeakReference<Activity>,
            selectLanguageList: List<Config.DataBean.LangConfigBean.LangListBean>,
            onDialogResultListener: OnDialogResultListener<Config.DataBean.LangConfigBean.LangListBean>,
            selectStr: String
        ) {
            val mActivity = context.get()!!
            val selectLanguageView =
                LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_areacode, null)

            // Labels come from each bean's display text, which keeps list order aligned with wheel
            // indices.
            val itemStr: MutableList<String> = ArrayList()
            selectLanguageList.forEach { selectLanguageListBean ->
                kotlin.run {
                    itemStr.add(selectLanguageListBean.display)
                }
            }

            selectLanguageView.findViewById<WheelView>(R.id.wheelView).setTextSize(20f)
            selectLanguageView.findViewById<WheelView>(R.id.wheelView).setLineSpacingMultiplier(2f)
            selectLanguageView.findViewById<WheelView>(R.id.wheelView).setCyclic(false)

            //下拉的选中项
            var mIndex = 0
            // Unlike the area-code dialog, scrolling here only records the index, and the result
            // is delivered on confirm.
            val onItemSelectedListener = OnItemSelectedListener { index -> mIndex = index }

            selectLanguageView.findViewById<WheelView>(R.id.wheelView)
                .setAdapter(ArrayWheelAdapter(itemStr))
            selectLanguageView.findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener(onItemSelectedListener)

            try {
                // Preselects the entry whose display equals selectStr. If several entries match,
                // the last one wins. With no match, both the wheel and mIndex stay at 0.
                selectLanguageList.forEachIndexed { index, s ->
                    if (s.getDisplay() == selectStr) {
                        selectLanguageView.findViewById<WheelView>(R.id.wheelView)
                            .setCurrentItem(index)
                        mIndex = index
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            //取消选择
            selectLanguageView.findViewById<TextView>(R.id.tv_cacel).setOnClickListener {
                if (selectLanguageDialog != null) {
                    selectLanguageDialog!!.dismiss()
                }
            }

            //确定选择
            selectLanguageView.findViewById<TextView>(R.id.tv_determine).setOnClickListener {
                // Confirm first passes the chosen bean's val to setSelectKey, then hands the bean
                // to the caller, then dismisses.
                DYApp.util.setSelectKey(selectLanguageList[mIndex].`val`)
                onDialogResultListener.onDialogResult(selectLanguageList[mIndex])
                if (selectLanguageDialog != null) {
                    selectLanguageDialog!!.dismiss()
                }
            }

            selectLanguageDialog = DialogX(mActivity, selectLanguageView)
            selectLanguageDialog!!.initDialog(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM,
                0,
                true,
                true
            )
        }

    }
}
