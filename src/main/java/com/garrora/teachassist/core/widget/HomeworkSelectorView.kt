/*
 * Lets the user pick one homework from a paged list, search it and confirm the choice. The owner
 * fills the list through setHomeworkList or appendHomeworkList, and drives paging through
 * setOnLoadMore and the load-more state. Typing in the search box calls onSearchTextChanged after
 * a pause, and the owner answers with a new list. The choice is an index into the local list that
 * every full replacement resets, and the confirm button passes on the item at that index.
 */
package com.garrora.teachassist.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.bean.HomeworkEntity
import com.garrora.teachassist.core.databinding.WidgetHomeworkSelectorBinding

/**
 * Homework list with single choice, search and load-more. Confirm hands over the chosen homework,
 * or null when none is chosen.
 */
class HomeworkSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = WidgetHomeworkSelectorBinding.inflate(LayoutInflater.from(context), this, true)
    private val homeworks = ArrayList<HomeworkEntity>()
    /**
     * -1 means no choice; getOrNull turns it into the null that confirm passes on.
     */
    private var selected = -1
    private val adapter = HomeworkAdapter()
    private var onSearchTextChanged: ((String) -> Unit)? = null
    private var confirmListener: ((HomeworkEntity?) -> Unit)? = null

    // Searches once typing pauses, not on every keystroke.
    private val searchRunnable = Runnable {
        onSearchTextChanged?.invoke(binding.etSearch.text.toString())
    }

    init {
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.etSearch.doAfterTextChanged {
            removeCallbacks(searchRunnable)
            // Each keystroke cancels the pending search and schedules a new one, so only text left
            // unchanged for 500 ms is searched. For example, three letters typed 200 ms apart give
            // one search, 500 ms after the last letter.
            postDelayed(searchRunnable, 500)
        }
        binding.btnConfirm.setOnClickListener { confirmListener?.invoke(homeworks.getOrNull(selected)) }
    }

    /** Replaces the list and clears the choice. */
    fun setHomeworkList(list: List<HomeworkEntity>) {
        homeworks.clear()
        homeworks.addAll(list)
        // Cleared because the old index would now point at a different homework.
        selected = -1
        adapter.notifyDataSetChanged()
    }

    fun appendHomeworkList(list: List<HomeworkEntity>) {
        // New rows go after the current ones, so the selected index stays valid. With 20 rows and
        // 10 appended, positions 20 to 29 are inserted.
        val start = homeworks.size
        homeworks.addAll(list)
        adapter.notifyItemRangeInserted(start, list.size)
    }

    fun setHasMore(hasMore: Boolean) {
        setLoadMoreState(if (hasMore) LoadMoreRecyclerView.LoadMoreState.IDLE else LoadMoreRecyclerView.LoadMoreState.NO_MORE)
    }

    fun setLoadMoreState(state: LoadMoreRecyclerView.LoadMoreState) {
        binding.recyclerView.setLoadMoreState(state)
    }

    /** Compact wraps its content (e.g. an empty search result); otherwise it fills its parent. */
    fun setCompactMode(compact: Boolean) {
        val height = if (compact) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        // The view's own params change only when it already has them, and reassigning them makes
        // the new height take effect.
        layoutParams?.let {
            it.height = height
            layoutParams = it
        }
        // The inflated root gets the same height, so the content wraps or fills along with this
        // view.
        binding.root.layoutParams.height = height
        binding.root.requestLayout()
    }

    fun setConfirmListener(listener: (HomeworkEntity?) -> Unit) {
        confirmListener = listener
    }

    fun setCreateListener(listener: () -> Unit) {
        binding.btnCreateNew.setOnClickListener { listener() }
    }

    fun setOnLoadMore(listener: () -> Unit) {
        binding.recyclerView.setOnLoadMoreListener(listener)
    }

    fun setOnSearchTextChanged(listener: (String) -> Unit) {
        onSearchTextChanged = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending search so that it cannot run after the view has left the window.
        removeCallbacks(searchRunnable)
    }

    private inner class HomeworkAdapter : LoadMoreRecyclerView.LoadMoreAdapter<RecyclerView.ViewHolder>() {
        override fun getDataItemCount() = homeworks.size

        override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_homework, parent, false)
            ) {}

        override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast expects the item layout's root to be a TextView and throws for any other
            // view.
            val item = holder.itemView as TextView
            val isSelected = position == selected
            item.text = homeworks[position].name
            // The selected row gets the highlight text and background colours, and every other row
            // gets the plain ones.
            item.setTextColor(if (isSelected) 0xFF4E6BFF.toInt() else 0xFF333333.toInt())
            item.setBackgroundColor(if (isSelected) 0xFFE6EBFF.toInt() else 0xFFF7F8FA.toInt())
            item.setOnClickListener {
                val index = holder.bindingAdapterPosition
                // Tapping the selected row again keeps it selected, so a tap never clears the
                // choice.
                if (index < 0 || index == selected) return@setOnClickListener
                val old = selected
                selected = index
                // Only the old and the new rows are rebound, not the whole list.
                if (old >= 0) notifyItemChanged(old)
                notifyItemChanged(index)
            }
        }

        /**
         * Payload updates fall back to a full bind, so a partial change redraws the row the same
         * way.
         */
        override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) =
            onBindDataViewHolder(holder, position)
    }
}
