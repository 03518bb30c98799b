/*
 * Turns a RecyclerView into an endlessly paging list. Each scroll event checks whether the last
 * visible position is near the end; if the state is IDLE, it switches to LOADING and calls the
 * listener. Every state change goes to the LoadMoreAdapter, which adds, removes or redraws a
 * footer row placed right after the data rows. On a GridLayoutManager, a wrapping SpanSizeLookup
 * makes that footer span the whole row. The caller must later set IDLE, NO_MORE or ERROR; until it
 * does, scrolling starts no further loads.
 */
package com.garrora.teachassist.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.databinding.ItemLoadMoreBinding

/**
 * 带加载更多功能的RecyclerView
 */
class LoadMoreRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    // 加载状态
    enum class LoadMoreState {
        /**
         * Only IDLE lets a scroll start a load, and it is the only state with no footer row.
         */
        IDLE,       // 空闲状态
        LOADING,    // 加载中
        NO_MORE,    // 没有更多数据
        ERROR       // 加载失败
    }

    // 加载更多监听器
    private var onLoadMoreListener: (() -> Unit)? = null
    // 是否正在加载
    private var isLoading = false
    // 加载状态
    private var loadMoreState = LoadMoreState.IDLE
    // 是否有更多数据
    private var hasMore = true
    // 距离底部多少个item时触发加载更多
    private var loadMoreThreshold = 3
    
    // 滚动监听器
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Runs on every scroll event, so checkLoadMore must return early and cheaply whenever a
        // load is already under way.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            checkLoadMore()
        }
    }

    init {
        // Registered at construction, so callers only need to provide a listener and an adapter.
        addOnScrollListener(scrollListener)
    }

    /**
     * 设置加载更多监听器
     */
    fun setOnLoadMoreListener(listener: (() -> Unit)?) {
        // The listener runs after the state is already LOADING, and it must later call
        // setLoadMoreState to leave LOADING.
        this.onLoadMoreListener = listener
    }

    /**
     * 设置加载状态
     */
    fun setLoadMoreState(state: LoadMoreState) {
        // Returning on an unchanged state keeps the adapter from sending a second insert or change
        // for the same footer.
        if (loadMoreState == state) return
        
        loadMoreState = state
        isLoading = state == LoadMoreState.LOADING
        hasMore = state != LoadMoreState.NO_MORE
        
        // 通知适配器更新加载状态
        (adapter as? LoadMoreAdapter<*>)?.setLoadMoreState(state)
    }

    /**
     * 设置触发加载更多的阈值
     */
    fun setLoadMoreThreshold(threshold: Int) {
        // Values below 1 are raised to 1, so 0 or -5 both become 1.
        this.loadMoreThreshold = threshold.coerceAtLeast(1)
    }

    /**
     * 检查是否需要加载更多
     */
    private fun checkLoadMore() {
        // NO_MORE and ERROR also block this, so after a failure only a tap on the footer retries.
        if (loadMoreState != LoadMoreState.IDLE || isLoading) return
        
        val layoutManager = layoutManager ?: return
        // Without a LoadMoreAdapter there is no footer to show, so no load is started.
        val adapter = adapter as? LoadMoreAdapter<*> ?: return
        
        val totalItemCount = layoutManager.itemCount
        // With 20 items and threshold 3, this fires once the last visible position is 16 or more.
        // On an empty list the limit is 0 - 3 - 1 = -4, so even NO_POSITION (-1) passes.
        val lastVisibleItemPosition = getLastVisibleItemPosition(layoutManager)
        
        // 当最后可见项距离底部小于阈值时，触发加载更多
        if (lastVisibleItemPosition >= totalItemCount - loadMoreThreshold - 1) {
            // The state is set before the callback, so scroll events during the callback stop at
            // the IDLE check. It also makes the adapter insert the footer.
            setLoadMoreState(LoadMoreState.LOADING)
            onLoadMoreListener?.invoke()
        }
    }

    /**
     * 获取最后可见项的位置
     */
    private fun getLastVisibleItemPosition(layoutManager: LayoutManager): Int {
        // The staggered branch takes the largest of the per-span last positions. The fallback uses
        // the attached child count minus one.
        return when (layoutManager) {
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> {
                val positions = IntArray(layoutManager.spanCount)
                layoutManager.findLastVisibleItemPositions(positions)
                // The 0 fallback applies only when spanCount is 0 and the array is empty.
                positions.maxOrNull() ?: 0
            }
            else -> childCount - 1
        }
    }

    /**
     * 设置适配器
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        // Null is allowed so the adapter can be detached. Any other type throws before super runs,
        // so the old adapter stays in place.
        if (adapter != null && adapter !is LoadMoreAdapter<*>) {
            throw IllegalArgumentException("Adapter must be an instance of LoadMoreAdapter")
        }
        // The span lookup is set up after super, so it wraps the new adapter.
        super.setAdapter(adapter)
        
        // 如果使用的是GridLayoutManager，需要设置SpanSizeLookup
        setupGridLayoutManagerSpanSize()
    }

    /**
     * 设置布局管理器
     */
    override fun setLayoutManager(layout: LayoutManager?) {
        // The layout manager and adapter may be set in either order. Both paths run the setup, and
        // it does nothing until both exist.
        super.setLayoutManager(layout)
        
        // 如果使用的是GridLayoutManager，需要设置SpanSizeLookup
        setupGridLayoutManagerSpanSize()
    }

    /**
     * 设置GridLayoutManager的SpanSize
     */
    private fun setupGridLayoutManagerSpanSize() {
        val layoutManager = layoutManager
        // A missing adapter or a non-grid manager leaves the span lookup unchanged.
        val adapter = adapter as? LoadMoreAdapter<*> ?: return
        
        if (layoutManager is GridLayoutManager) {
            val spanCount = layoutManager.spanCount
            val existingSpanSizeLookup = layoutManager.spanSizeLookup
            
            // 如果已经是我们的包装类（且是同一个适配器），不需要再次包装
            if (existingSpanSizeLookup is LoadMoreSpanSizeLookup && existingSpanSizeLookup.adapter === adapter) return
            
            // Wrapping keeps any span sizes already set for data items while the footer fills the
            // row; a new adapter replaces our wrapper around the same earlier lookup.
            layoutManager.spanSizeLookup = LoadMoreSpanSizeLookup(spanCount, adapter,
                (existingSpanSizeLookup as? LoadMoreSpanSizeLookup)?.originalSpanSizeLookup ?: existingSpanSizeLookup)
        }
    }

    /**
     * 加载更多适配器
     */
    abstract class LoadMoreAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            /**
             * Subclasses must not return -1 from getItemViewTypeInternal, or that row would be
             * treated as the footer.
             */
            const val TYPE_LOAD_MORE = -1
        }

        private var loadMoreBinding: ItemLoadMoreBinding? = null
        /**
         * This is the adapter's own copy of the state. The view pushes changes into it through
         * setLoadMoreState.
         */
        private var loadMoreState: LoadMoreState = LoadMoreState.IDLE

        /**
         * 设置加载状态
         */
        fun setLoadMoreState(state: LoadMoreState) {
            val oldState = loadMoreState
            loadMoreState = state
            
            if (oldState != state) {
                // The footer always sits at the data count. With 10 data rows, IDLE→LOADING
                // inserts position 10, LOADING→IDLE removes it, and LOADING→ERROR redraws it.
                val itemCount = getDataItemCount()
                if (oldState == LoadMoreState.IDLE && state != LoadMoreState.IDLE) {
                    notifyItemInserted(itemCount)
                } else if (oldState != LoadMoreState.IDLE && state == LoadMoreState.IDLE) {
                    notifyItemRemoved(itemCount)
                } else if (loadMoreState != LoadMoreState.IDLE) {
                    notifyItemChanged(itemCount)
                }
            }
        }

        /**
         * 获取item类型
         */
        override fun getItemViewType(position: Int): Int {
            // itemCount already includes the footer, so the last position is the footer only while
            // the state is not IDLE.
            return if (position == itemCount - 1 && loadMoreState != LoadMoreState.IDLE) {
                TYPE_LOAD_MORE
            } else {
                getItemViewTypeInternal(position)
            }
        }

        /**
         * 获取真实的item类型
         */
        protected open fun getItemViewTypeInternal(position: Int): Int = 0

        /**
         * 获取数据项数量
         */
        abstract fun getDataItemCount(): Int

        /**
         * 获取item总数
         */
        override fun getItemCount(): Int {
            val dataCount = getDataItemCount()
            // With 10 data rows, LOADING, ERROR and NO_MORE report 11 and IDLE reports 10.
            return if (loadMoreState != LoadMoreState.IDLE) {
                dataCount + 1
            } else {
                dataCount
            }
        }

        /**
         * 创建ViewHolder
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The adapter builds the footer holder itself; every other view type comes from the
            // subclass.
            return if (viewType == TYPE_LOAD_MORE) {
                LoadMoreViewHolder(parent)
            } else {
                onCreateDataViewHolder(parent, viewType)
            }
        }

        /**
         * 绑定ViewHolder
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is LoadMoreViewHolder -> {
                    holder.bind(loadMoreState)
                }
                else -> {
                    // The unchecked cast relies on onCreateDataViewHolder having built every
                    // non-footer holder.
                    onBindDataViewHolder(holder as VH, position)
                }
            }
        }

        /**
         * 绑定ViewHolder (带payload)
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            // An empty payload list falls back to the full bind, which also covers the footer
            // redraw from notifyItemChanged. Non-empty payloads go straight to the data bind.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                onBindDataViewHolder(holder as VH, position, payloads)
            }
        }

        /**
         * 创建数据项ViewHolder
         */
        abstract fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): VH

        /**
         * 绑定数据项ViewHolder
         */
        abstract fun onBindDataViewHolder(holder: VH, position: Int)
        
        /**
         * 绑定数据项ViewHolder (带payload)
         */
        abstract fun onBindDataViewHolder(holder: VH, position: Int, payloads: MutableList<Any>)

        /**
         * 加载更多ViewHolder
         */
        private class LoadMoreViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_load_more, parent, false)
        ) {
            // The binding expects item_load_more to contain progressBar and tvLoadMore.
            private val binding = ItemLoadMoreBinding.bind(itemView)

            // Holders are recycled, so the click listener is cleared first; otherwise a retry
            // handler from an earlier ERROR bind could stay on a LOADING or NO_MORE footer.
            fun bind(state: LoadMoreState) {
                // Only ERROR retries on a tap.
                itemView.setOnClickListener(null)
                when (state) {
                    LoadMoreState.LOADING -> {
                        binding.progressBar.visibility = View.VISIBLE
                        binding.tvLoadMore.text = "加载中..."
                    }
                    LoadMoreState.NO_MORE -> {
                        binding.progressBar.visibility = View.GONE
                        binding.tvLoadMore.text = "没有更多数据了"
                    }
                    LoadMoreState.ERROR -> {
                        binding.progressBar.visibility = View.GONE
                        binding.tvLoadMore.text = "加载失败，点击重试"
                        itemView.setOnClickListener {
                            (itemView.parent as? RecyclerView)?.let { recyclerView ->
                                if (recyclerView is LoadMoreRecyclerView) {
                                    // Moving to LOADING redraws the footer through the adapter.
                                    // The listener is called just as a scroll-triggered load would
                                    // call it.
                                    recyclerView.setLoadMoreState(LoadMoreState.LOADING)
                                    recyclerView.onLoadMoreListener?.invoke()
                                }
                            }
                        }
                    }
                    // Never reached in practice, because no footer row exists while IDLE.
                    LoadMoreState.IDLE -> {
                        // IDLE状态，不显示
                    }
                }
            }
        }
    }

    /**
     * 加载更多GridLayoutManager的SpanSize查找器
     */
    private class LoadMoreSpanSizeLookup(
        private val spanCount: Int,
        val adapter: LoadMoreAdapter<*>,
        val originalSpanSizeLookup: GridLayoutManager.SpanSizeLookup?
    ) : GridLayoutManager.SpanSizeLookup() {

        init {
            originalSpanSizeLookup?.let {
                // Copying the cache flag keeps span-index caching as it was before the wrapper
                // replaced the earlier lookup.
                setSpanIndexCacheEnabled(it.isSpanIndexCacheEnabled)
            }
        }

        override fun getSpanSize(position: Int): Int {
            // With spanCount 3, the footer gets 3 and fills its row. Data rows keep the earlier
            // lookup's size, or 1 when there was none.
            val viewType = adapter.getItemViewType(position)
            return if (viewType == LoadMoreAdapter.TYPE_LOAD_MORE) {
                spanCount // 加载更多占满一行
            } else {
                originalSpanSizeLookup?.getSpanSize(position) ?: 1
            }
        }
    }
}
