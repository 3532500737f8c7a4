/*
 * Runs a paged, pull-to-refresh list screen. The refresh layout's refresh and load-more callbacks
 * set currentPage and call loadData, which subclasses override to fetch that page. Results come
 * back through loadDataSuccessList, which merges pages, builds the adapter on the first success
 * and turns load more off after a short page, while loadDataFail steps the page counter back. Both
 * result paths read the shared currentPage, so each result has to answer the page most recently
 * requested. Subclasses supply the adapter and may add a header and a footer.
 */
package com.alleFen.base

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyronor.intelligencecommunity.mvp.model.bean.BaseListEntity
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.garretor.shopassistant.center.R
import kotlinx.android.synthetic.main.common_refresh_head_food_list.*

abstract class BaseRefreshListActivity<T : Any> : BaseActivity(), RefreshView<T>,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    // Last entity received; it is set only in loadDataSuccessList, so reading it before the first
    // success throws.
    protected lateinit var data: BaseListEntity<T>
    // Page most recently requested; 1 means the list is rebuilt rather than appended to.
    protected var currentPage = 1

    // Inflated only when getHeadLayoutRes returns non-zero, so every use checks isInitialized
    // first.
    private lateinit var heard: View
    protected var adapter: BaseQuickAdapter<*, *>? = null
    protected var foot: TextView? = null
    // Once the adapter exists, this holds the adapter's own data list, so editing it changes the
    // shown rows.
    protected var listData: ArrayList<T> = arrayListOf()

    override fun initView() {
        iniRecyclerView()
    }

    override fun start() {
        // The loading layout stays up until a success or failure callback replaces it.
        statusLayoutManager.showLoadingLayout()
        loadData(1)
    }

    override fun getStatusShowView(): View {
        return common_refreshLayout
    }

    //加载本页数据
    protected open fun loadData(page: Int) {

    }

    override fun getTitleContent(): String? {
        return null
    }

    override fun layoutId(): Int {
        return R.layout.common_refresh_head_food_list
    }

    protected abstract fun getRefreshAdapter(): BaseQuickAdapter<*, *>


    protected open fun iniRecyclerView() {
        common_recyclerView.layoutManager = getLayoutManager()
        common_recyclerView.itemAnimator = DefaultItemAnimator()

        common_refreshLayout.setEnableRefresh(true)
        common_refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request; loadDataFail steps it back if this page fails.
                currentPage++
                loadData(currentPage)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Restarting at page 1 makes loadDataSuccessList replace the rows instead of
                // appending.
                currentPage = 1
                loadData(currentPage)
            }

        })
    }

    /**
     * 获得样式
     */
    protected open fun getLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(this)
    }

    protected open fun showCustomerLayout(): Boolean {
        return false
    }


    override fun loadDataSuccessList(beanList: BaseListEntity<T>?) {
        // A null result is ignored, and the refresh indicators are left running.
        beanList?.also { it ->
            refreshComplete()
            this.data = it
            val beans: List<T> = data.getListData()
            // An empty page 1 shows the empty layout; an empty later page leaves the rows and the
            // load-more state unchanged.
            if (beans.isEmpty()) {
                if (currentPage == 1)
                    statusLayoutManager.showEmptyLayout()
                return
            }
            statusLayoutManager.showSuccessLayout()
            // LinkedHashSet keeps arrival order and drops equal items, e.g. page 2 repeating an
            // item from page 1 shows it once.
            val now: MutableSet<T> = LinkedHashSet()
            if (currentPage > 1) {
                now.addAll(listData)
            }
            now.addAll(beans)
            adapter?.apply {
                // Adapter already exists: swap the rows in place, then redraw.
                this@BaseRefreshListActivity.listData.clear()
                this@BaseRefreshListActivity.listData.addAll(now)
                notifyDataSetChanged()
            } ?: let {
                // First success: the head is inflated before the adapter is created, so it can be
                // attached just below.
                initHead()
                adapter = getRefreshAdapter()
                adapter?.apply {
                    // Shares the adapter's list instead of copying it, so the reuse branch above
                    // updates what is shown.
                    listData = adapter!!.data as ArrayList<T>
                    listData.addAll(now)
                    if (this@BaseRefreshListActivity::heard.isInitialized) {
                        addHeaderView(heard)
                        bindHead(heard)
                    }
                    this.setOnItemClickListener(this@BaseRefreshListActivity)
                    this.setOnItemChildClickListener(this@BaseRefreshListActivity)
                    common_recyclerView.adapter = this
                }
            }
            // A page with fewer than 10 items counts as the last one: 7 items disable load more,
            // while 10 or more keep it on and remove the footer.
            if (beans.size < 10) { //数据不足
                common_refreshLayout?.setEnableLoadMore(false) // 禁用加载更多
                if (showFoot()) {
                    // After 200 ms the footer is created only if the adapter has none, but it is
                    // bound every time.
                    common_recyclerView.postDelayed({
                        adapter?.apply {
                            if (footerLayoutCount <= 0)
                                initFood(adapter)
                            bindFood(footerLayout)
                        }
                    }, 200)
                }
            } else {
                adapter?.apply { unFood(this) }
                common_refreshLayout?.setEnableLoadMore(true)
            }
        }
    }

    /**
     * 更新数据
     */
    fun notifyDataSetChanged() {
        adapter?.notifyDataSetChanged()
    }

    protected open fun showFoot(): Boolean {
        return true
    }

    protected open fun unFood(adapter: BaseQuickAdapter<*, *>) {
        foot?.apply {
            // Removes the footer only while it is attached to a parent.
            if (this.parent != null) {
                adapter.removeFooterView(this)
            }
        }
    }


    // Ends both indicators, since either a refresh or a load more may have started the request.
    fun refreshComplete() {
        common_refreshLayout.finishLoadMore()
        common_refreshLayout.finishRefresh()
    }

    fun loadDataFail() {
        refreshComplete()
        // A failed later page keeps the loaded list and shows no error layout; the next load
        // more asks for that page again.
        if (currentPage == 1)
            statusLayoutManager.showErrorLayout()
        else
            currentPage--
    }

    protected open fun initHead() {
        if (getHeadLayoutRes() == 0)
            return
        // Inflated without a parent, so the layout params are set by hand below.
        heard = LayoutInflater.from(this).inflate(getHeadLayoutRes(), null)
        heard.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    protected open fun bindHead(headerLayout: View) {

    }

    protected open fun initFood(adapter: BaseQuickAdapter<*, *>?) {
        val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ConvertUtils.dp2px(40f)
        )
        foot = TextView(this).apply {
            text = "已经到底了....."
            setTextColor(Color.parseColor("#8B8B8B"))
            gravity = Gravity.CENTER
            this.layoutParams = layoutParams
        }
        // Needs a non-null adapter; the view is kept in foot so unFood can remove it later.
        adapter!!.addFooterView(foot!!)
    }

    protected open fun bindFood(box: View) {
    }

    /**
     * 子类可以覆写该方法来提供头部布局，返回0表示不使用头部
     */
    protected open fun getHeadLayoutRes(): Int {
        return 0
    }
}
