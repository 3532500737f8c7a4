/*
 * Runs a paged, pull-to-refresh list. The refresh layout's listeners call loadData with a page
 * number, and a subclass fetches that page and reports back through loadDataSuccessList or
 * loadDataFail. Those callbacks update the shared currentPage, listData and adapter. The adapter
 * is built on the first successful page, where it gets the header and click listeners; later pages
 * only refill listData and notify it. The size of each page decides whether load-more stays on and
 * whether the end-of-list footer is shown.
 */
package com.cyronor.intelligencecommunity.base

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
import com.alleFen.base.BaseFragment
import com.alleFen.base.RefreshView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.garretor.shopassistant.center.R

abstract class BaseRefreshListFragment<T : Any> : BaseFragment(), RefreshView<T>, BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Holds the last page entity received; each successful load replaces it and nothing is merged
     * into it.
     */
    protected var data: BaseListEntity<T>? = null
    /**
     * Inflated only when getHeadLayoutRes returns a non-zero id, so it may never be initialized
     * and must be checked with isInitialized before use.
     */
    private lateinit var heard: View
    /**
     * Created on a short page and removed again by unFood when a full page arrives.
     */
    protected var foot: TextView? = null
    protected var adapter: BaseQuickAdapter<*, *>? = null
    /**
     * Page index starting at 1. It is raised before each load-more request and lowered again by
     * loadDataFail.
     */
    protected var currentPage: Int = 1
    protected var listData = ArrayList<T>()

    override fun initView() {
        iniRecyclerView()
    }

    override fun lazyLoad() {
        statusLayoutManager.showLoadingLayout()
        loadData(1)
    }

    override fun initData() {

    }

    override fun getStatusShowView(): View {
        return requireView().findViewById<SmartRefreshLayout>(R.id.common_refreshLayout)
    }

    open override fun getLayoutId(): Int {
        return R.layout.common_refresh_head_food_list
    }

    protected abstract fun getRefreshAdapter(): BaseQuickAdapter<*, *>

    protected open fun showFoot(): Boolean {
        return true
    }

    /**
     * 默认布局是线性布局
     * 可修改
     */
    protected open fun iniRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.common_recyclerView).layoutManager =
            getLayoutManager()
        requireView().findViewById<RecyclerView>(R.id.common_recyclerView).itemAnimator =
            DefaultItemAnimator()
        requireView().findViewById<SmartRefreshLayout>(R.id.common_refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.common_refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, for example from 2 to 3, so a failed
                // request has to undo it.
                loadData(++currentPage)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Resetting to 1 makes loadDataSuccessList replace the rows instead of appending
                // to them.
                currentPage = 1
                loadData(currentPage)
            }

        })
    }

    /**
     * 默认线性布局  可修改
     */
    protected open fun getLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    /**
     * 加载数据成功 list
     */
    override fun loadDataSuccessList(beanList: BaseListEntity<T>?) {
        if (beanList == null) return
        refreshComplete()
        data = beanList
        val beans: List<T> = data!!.listData
        if (beans.isEmpty()) {
            // An empty later page keeps the rows already shown; only an empty first page switches
            // to the empty state.
            if (currentPage == 1) statusLayoutManager.showEmptyLayout()
            return
        }
        statusLayoutManager.showSuccessLayout()
        // LinkedHashSet keeps arrival order and drops repeats. With old rows [A,B] and page [B,C],
        // the list becomes [A,B,C]; whether two items count as equal depends on T's equals.
        val oldDatas: MutableSet<T> = LinkedHashSet()
        // On page 1 the old rows are left out, which is how a refresh replaces the list.
        if (currentPage > 1) {
            oldDatas.addAll(this.listData) // 将原先的数据
        }
        oldDatas.addAll(beans)
        if (adapter == null) {
            initHead()

            adapter = getRefreshAdapter().also {
                // From here on, listData is the adapter's own backing list, so changing it changes
                // what the adapter shows.
                this.listData = it.data as ArrayList<T>
                this.listData.addAll(oldDatas)
                if (::heard.isInitialized) {
                    it.addHeaderView(heard)
                    bindHead(heard)
                }
                it.setOnItemClickListener(this)
                it.setOnItemChildClickListener(this)
                requireView().findViewById<RecyclerView>(R.id.common_recyclerView).adapter = it

            }

        } else {
            // The list is cleared and refilled in place so that it stays the same list object the
            // adapter reads.
            this.listData.clear()
            this.listData.addAll(oldDatas)
            adapter!!.notifyDataSetChanged()
        }
        // beans is the local page, not the accumulated list. A page with fewer than 10
        // items is taken as the last one. A full page of exactly 10 keeps load-more on, even if
        // nothing follows.
        if (beans.size < 10) { //每页加载的数量
            requireView().findViewById<SmartRefreshLayout>(R.id.common_refreshLayout)?.setEnableLoadMore(false) //关闭加载更多功能
            if (showFoot()) {
                // Runs 200 ms later on the view's queue. The footerLayoutCount check stops
                // repeated short pages from adding a second footer.
                requireView().findViewById<RecyclerView>(R.id.common_recyclerView).postDelayed({
                    if (adapter!!.footerLayoutCount <= 0) {
                        initFood(adapter)
                    }
                    bindFood(adapter!!.footerLayout)
                }, 200)
            }
        } else {
            // A full page means more may follow, so the end-of-list footer is removed.
            unFood(adapter!!)
            requireView().findViewById<SmartRefreshLayout>(R.id.common_refreshLayout)?.setEnableLoadMore(true)
        }
    }

    /**
     * Redraws after listData is changed from outside; does nothing before the first page has built
     * the adapter.
     */
    fun notifyDataSetChanged() {
        if (adapter == null) {
            return
        }
        adapter!!.notifyDataSetChanged()
    }

    protected open fun unFood(adapter: BaseQuickAdapter<*, *>) {
        if (foot != null) {
            // The footer is removed only while attached; its parent is null before it has been
            // added.
            if (foot!!.parent != null) {
                adapter.removeFooterView(foot)
            }
        }
    }

    /**
     * 刷新完成
     */
    fun refreshComplete() {
        // While a status layout shows, the list is out of the view tree.
        requireView().findViewById<SmartRefreshLayout>(R.id.common_refreshLayout)?.finishLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.common_refreshLayout)?.finishRefresh()
    }

    /**
     * 加载数据加载失败
     */
    fun loadDataFail() {
        refreshComplete()
        // A failed later page is asked for again on the next load more.
        if (currentPage == 1) statusLayoutManager.showErrorLayout() else currentPage--
    }

    /**
     * Subclasses fetch the given page here and should report back through loadDataSuccessList or
     * loadDataFail so that the refresh indicators finish.
     */
    protected open fun loadData(page: Int) {
    }

    open override fun getTitleContent(): String? {
        return null
    }

    //--------------------head foot-------------------------------

    /**
     * 加载headLayout
     */
    protected open fun initHead() {
        // Zero means no header, and heard then stays uninitialized.
        if (getHeadLayoutRes() == 0) return
        heard = LayoutInflater.from(context).inflate(getHeadLayoutRes(), null)
        heard.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    protected open fun getHeadLayoutRes(): Int {
        return 0
    }

    protected open fun bindHead(headerLayout: View) {
    }


    /**
     * 加载footLayout
     */
    protected open fun initFood(adapter: BaseQuickAdapter<*, *>?) {
        // Each call makes a new TextView and stores it in foot. The caller adds it only when the
        // adapter has no footer yet.
        foot = TextView(context)
        foot?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ConvertUtils.dp2px(40f)
        )
        foot?.text = "已经到底了....."
        foot?.setTextColor(Color.parseColor("#8B8B8B"))
        foot?.gravity = Gravity.CENTER
        foot?.setBackgroundColor(resources.getColor(R.color.bg_layout))
        adapter!!.addFooterView(foot)
    }

    protected open fun bindFood(box: View) {
    }
}
