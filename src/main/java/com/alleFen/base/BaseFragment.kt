/*
 * Builds a base screen fragment that inflates a shared shell layout and places the subclass's own
 * layout inside its root container. It also wires up a title bar, a loading/empty/error status
 * layout, a progress dialog and EasyPermissions callbacks. onViewCreated runs the hooks in a fixed
 * order: inflate the content, initData, initBar, initStatusLayout, initView, then the lazy-load
 * check. lazyLoad runs once, when the view is ready and userVisibleHint is true, whichever comes
 * last. After that, only retry clicks on the empty or error layout call it again.
 */
package com.alleFen.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ToastUtils
import com.alleFen.utils.StatusBarUtil
import com.alleFen.view.CustomProgress
import com.alleFen.view.TitleLayout
import com.garretor.shopassistant.center.R

import io.reactivex.annotations.NonNull

import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseFragment : Fragment(), EasyPermissions.PermissionCallbacks, IBaseView {
    /**
     * Set to true after the first lazyLoad and never reset here, so later visibility changes on
     * this instance do not load again.
     */
    private var hasLoadData: Boolean = false
    /**
     * Guards against setUserVisibleHint(true) arriving before onCreateView, when there are no
     * views to fill yet.
     */
    private var isViewPrepare: Boolean = false
    protected lateinit var statusLayoutManager: StatusLayoutManager
    protected lateinit var inflater: LayoutInflater
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept so onViewCreated can inflate the subclass layout with the same inflater.
        this.inflater = inflater
        return inflater.inflate(R.layout.common_fragment_base, container, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            lazyLoadDataIfPrepared()
        }
    }

    abstract fun initData()
    abstract fun lazyLoad()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewPrepare = true
        // Passing a parent attaches the subclass layout into common_root_view. This must come
        // before the other hooks, since they look up views in it.
        inflater.inflate(getLayoutId(), requireView().findViewById<FrameLayout>(R.id.common_root_view))
        initData()
        initBar()
        initStatusLayout()
        initView()
        lazyLoadDataIfPrepared()
        activity?.let { StatusBarUtil.darkMode(it) }
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Created on first access. It is null if no activity is attached at that moment, and stays
     * null afterwards.
     */
    private val mCustomProgress: CustomProgress? by lazy { activity?.let { CustomProgress(it) } }

    abstract fun initView()

    protected open fun initBar() {
        val strTitle = getTitleContent()

        val lyTitle = requireView().findViewById<TitleLayout>(R.id.common_toolbar)
        // A null or empty title hides the toolbar completely, so content starts at the top of the
        // shell.
        if (strTitle.isNullOrEmpty()) {
            lyTitle.visibility = View.GONE
        } else {
            lyTitle.visibility = View.VISIBLE
            lyTitle.textViewTitle.text = getTitleContent()

        }
    }

    abstract fun getTitleContent(): String?

    protected open fun getStatusShowView(): View {
        return requireView().findViewById<FrameLayout>(R.id.common_root_view)
    }

    /**
     * 初始化状态布局
     */
    protected open fun initStatusLayout() {
        // Wraps getStatusShowView(), by default the container that now holds the subclass content.
        // It therefore has to run after that content is inflated.
        statusLayoutManager = StatusLayoutManager.Builder(getStatusShowView())
            //设置加载中布局
            .setLoadingLayout(getLoadingLayout())
            .setEmptyLayout(getEmptyLayout())
            //设置错误布局
            .setErrorLayout(getErrorLayout())
            //设置错误布局中按钮的id，用来设置重试事件
            .setErrorClickViewID(getErrorButId())
            //设置各种状态点击监听
            .setOnStatusChildClickListener(getDefaultOnStatusChildClickListener())
            .build()
    }

    /**
     * 各种状态点击监听
     */
    protected open fun getDefaultOnStatusChildClickListener(): DefaultOnStatusChildClickListener? {
        return object : DefaultOnStatusChildClickListener() {
            override fun onEmptyChildClick(view: View) {
                // Switches to the loading layout before reloading, so the empty or error view does
                // not stay on screen during the retry.
                statusLayoutManager.showLoadingLayout()
                lazyLoad()
            }

            override fun onErrorChildClick(view: View) {
                statusLayoutManager.showLoadingLayout()
                lazyLoad()
            }
        }
    }

    /**
     * 可见且视图已准备好时只加载一次数据
     */
    private fun lazyLoadDataIfPrepared() {
        // For example, if the hint becomes true first, this returns early. onViewCreated then sets
        // isViewPrepare, passes the check and loads, and any later true hint finds hasLoadData
        // set.
        if (userVisibleHint && isViewPrepare && !hasLoadData) {
            lazyLoad()
            hasLoadData = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, @NonNull permissions: Array<String>, @NonNull grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        //允许了权限，接下来就可以实现自己的业务了
        Log.i("EasyPermissions", "获取成功的权限$perms")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        //拒绝了权限后，需要提示用户禁用该权限后的危害

        val buffer = StringBuffer()
        for (s in perms) {
            buffer.append(s).append("\n")
        }
        // Drops the trailing newline left by the loop above.
        buffer.replace(buffer.length - 1, buffer.length, "")

        // The settings dialog appears only when a permission was denied with "don't ask again". A
        // plain denial does nothing beyond this method.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(activity, "已拒绝权限" + buffer + "并不再询问", Toast.LENGTH_SHORT).show()
            AppSettingsDialog.Builder(this)
                .setRationale("此功能需要" + buffer + "权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("好")
                .setNegativeButton("不行")
                .build().show()
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        ToastUtils.showLong(errorMsg)
    }

    override fun showLoading() {
        val progress = mCustomProgress
        // Shows only when not already visible, so repeated calls keep a single dialog.
        if (!progress!!.isShowing) {
            progress.show()
        }
    }

    override fun dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mCustomProgress != null && mCustomProgress!!.isShowing) {
            mCustomProgress!!.dismiss()
        }
    }

    //空的incliude的id
    protected open fun getEmptyButId() = R.id.none_data_ly

    protected open fun getEmptyLayout() = R.layout.layout_common_nodata

    protected open fun getErrorButId() = R.id.net_error_ly
    protected open fun getErrorLayout() = R.layout.layout_common_error
    protected open fun getLoadingLayout() = R.layout.layout_common_loding
}
