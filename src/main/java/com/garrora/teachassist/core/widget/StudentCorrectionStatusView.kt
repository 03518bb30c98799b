package com.garrora.teachassist.core.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.bean.CorrectionStatus
import com.garrora.teachassist.core.bean.StudentsCorrect
import com.garrora.teachassist.core.databinding.ItemCorrectionStudentBinding
import com.garrora.teachassist.core.databinding.WidgetCorrectionTabBinding
import com.garrora.teachassist.core.utils.DeviceUtils

/**
 * 学生批改状态组件
 * 提供切换未批改/已批改 tab 栏的通用组件
 *
 * ## 使用方式
 * ```xml
 * <com.garrora.teachassist.core.widget.StudentCorrectionStatusView
 *     android:id="@+id/studentStatusView"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content" />
 * ```
 *
 * ## 数据设置
 * - 单独设置未批改：`setUnreviewedList(list)`
 * - 单独设置已批改：`setReviewedList(list)`
 * - 一次性设置：`setData(unreviewed, reviewed)`
 */
class StudentCorrectionStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * attachToRoot is true, so the tab layout becomes this FrameLayout's child.
     */
    private val binding: WidgetCorrectionTabBinding = WidgetCorrectionTabBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    // Tab类型
    private enum class TabType {
        UNREVIEWED,  // 未批改
        REVIEWED     // 已批改
    }

    // 当前选中的Tab
    private var currentTab: TabType = TabType.UNREVIEWED

    // 数据列表
    private var unreviewedList: List<StudentsCorrect> = emptyList()
    /**
     * These copies drive tab visibility, counts and the empty-tab switch independently of the
     * adapters' contents.
     */
    private var reviewedList: List<StudentsCorrect> = emptyList()

    // Adapter
    private val unreviewedAdapter = StudentAdapter(mutableListOf())
    private val reviewedAdapter = StudentAdapter(mutableListOf())

    /**
     * 点击回调
     * 提供学生数据
     */
    var onItemClick: ((StudentsCorrect) -> Unit)? = null

    /**
     * 修改提交回调
     */
    var submitClick: (()->Unit)? = null

    /**
     * The unreviewed adapter attached in setupRecyclerView matches the default currentTab. Tab
     * rows stay visible until data is first set, because updateTabVisibility only runs from the
     * setters.
     */
    init {
        setupTabs()
        setupRecyclerView()
        updateTabSelection()
    }

    // 设置Tab点击监听
    private fun setupTabs() {
        binding.tvUnreviewed.setOnClickListener {
            switchTab(TabType.UNREVIEWED)
        }

        binding.tvReviewed.setOnClickListener {
            switchTab(TabType.REVIEWED)
        }

        binding.submit.setOnClickListener {
            submitClick?.invoke()
        }
    }

    private fun setupRecyclerView() {
        // The span count of 3 must match the 3 passed to GridSpacingItemDecoration, or the spacing
        // will not line up with the columns.
        binding.recyclerView.layoutManager = GridLayoutManager(context, 3)
        binding.recyclerView.adapter = unreviewedAdapter

        // 添加间距装饰
        val spacing = DeviceUtils.dip2px(context, 10f)
        binding.recyclerView.addItemDecoration(
            GridSpacingItemDecoration(3, spacing, false)
        )
    }

    // 切换Tab
    private fun switchTab(tab: TabType, forceUpdate: Boolean = false) {
        if (currentTab == tab && !forceUpdate) return
        currentTab = tab
        updateTabSelection()
        updateRecyclerView()
    }

    // 更新Tab选中状态
    private fun updateTabSelection() {
        when (currentTab) {
            TabType.UNREVIEWED -> {
                binding.tvUnreviewed.isSelected = true
                binding.tvReviewed.isSelected = false
                binding.tvUnreviewed.typeface = Typeface.DEFAULT_BOLD
                binding.tvReviewed.typeface = Typeface.DEFAULT
                binding.indicatorUnreviewed.visibility = View.VISIBLE
                binding.indicatorReviewed.visibility = View.GONE
                binding.submit.visibility = View.GONE
            }

            TabType.REVIEWED -> {
                binding.tvUnreviewed.isSelected = false
                binding.tvReviewed.isSelected = true
                binding.tvUnreviewed.typeface = Typeface.DEFAULT
                binding.tvReviewed.typeface = Typeface.DEFAULT_BOLD
                binding.indicatorUnreviewed.visibility = View.GONE
                binding.indicatorReviewed.visibility = View.VISIBLE
                // The submit button is shown only while the reviewed tab is selected.
                binding.submit.visibility = View.VISIBLE
            }
        }
    }

    // 更新RecyclerView数据
    private fun updateRecyclerView() {
        val adapter = when (currentTab) {
            TabType.UNREVIEWED -> unreviewedAdapter
            TabType.REVIEWED -> reviewedAdapter
        }

        // The adapter is only replaced when the tab actually changes. Setting the same adapter
        // again would discard the current item views.
        if (binding.recyclerView.adapter != adapter) {
            binding.recyclerView.adapter = adapter
        }
    }

    /**
     * 设置未批改学生列表
     */
    fun setUnreviewedList(list: List<StudentsCorrect>) {
        unreviewedList = list
        unreviewedAdapter.updateData(list)
        updateTabVisibility()
        updateTabText()
        // This runs after visibility and counts are set and may move to the other tab when the
        // current one has just become empty.
        handleEmptyTabSwitch()
    }

    /**
     * 设置已批改学生列表
     */
    fun setReviewedList(list: List<StudentsCorrect>) {
        reviewedList = list
        reviewedAdapter.updateData(list)
        updateTabVisibility()
        updateTabText()
        handleEmptyTabSwitch()
    }

    /**
     * 同时设置两个列表（推荐，避免多次刷新）
     */
    fun setData(unreviewed: List<StudentsCorrect>, reviewed: List<StudentsCorrect>) {
        unreviewedList = unreviewed
        reviewedList = reviewed
        unreviewedAdapter.updateData(unreviewed)
        reviewedAdapter.updateData(reviewed)
        updateTabVisibility()
        updateTabText()
        handleEmptyTabSwitch()
    }

    // 更新Tab显示状态（空tab不显示）
    private fun updateTabVisibility() {
        binding.llUnreviewed.visibility = if (unreviewedList.isEmpty()) View.GONE else View.VISIBLE
        binding.llReviewed.visibility = if (reviewedList.isEmpty()) View.GONE else View.VISIBLE
    }

    // 处理空Tab切换
    private fun handleEmptyTabSwitch() {
        when {
            // 当前未批改Tab为空，已批改有内容，切换到已批改
            currentTab == TabType.UNREVIEWED && unreviewedList.isEmpty() && reviewedList.isNotEmpty() -> {
                switchTab(TabType.REVIEWED)
            }
            // 当前已批改Tab为空，未批改有内容，切换到未批改
            currentTab == TabType.REVIEWED && reviewedList.isEmpty() && unreviewedList.isNotEmpty() -> {
                switchTab(TabType.UNREVIEWED)
            }
            // 其他情况保持当前Tab，并强制刷新
            else -> {
                // The tab is unchanged here, so forceUpdate is needed to get past the early return
                // and reapply selection styling and the adapter. When both lists are empty, this
                // branch keeps the current tab while both tab rows are hidden.
                switchTab(currentTab, forceUpdate = true)
            }
        }
    }

    // 更新Tab文字
    private fun updateTabText() {
        // Counts use the full list sizes, for example 5 unreviewed shows "未批改(5)".
        binding.tvUnreviewed.text = "未批改(${unreviewedList.size})"
        binding.tvReviewed.text = "已批改(${reviewedList.size})"
    }

    /**
     * 学生批改状态 Adapter
     */
    private inner class StudentAdapter(
        private val dataList: MutableList<StudentsCorrect>
    ) : RecyclerView.Adapter<StudentAdapter.ViewHolder>() {

        /**
         * 更新数据（外部调用）
         */
        fun updateData(newList: List<StudentsCorrect>) {
            // The list is copied into the adapter's own list, so later changes to the caller's
            // list are not shown until updateData is called again.
            dataList.clear()
            dataList.addAll(newList)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemCorrectionStudentBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(dataList[position])
        }

        /**
         * The rotation repeats forever, so it is cleared when the view goes back to the pool
         * rather than left running on a detached view.
         */
        override fun onViewRecycled(holder: ViewHolder) {
            super.onViewRecycled(holder)
            // 回收时停止动画
            holder.stopRotationAnimation()
        }

        override fun getItemCount(): Int = dataList.size

        /**
         * ViewHolder
         */
        inner class ViewHolder(
            private val binding: ItemCorrectionStudentBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            private var animationRunnable: Runnable? = null
            private var rotateAnimation: RotateAnimation? = null

            /**
             * Holders are reused, so any pending runnable or running spin from the previous item
             * is stopped before the new status is applied. Otherwise a COMPLETED row could keep
             * rotating.
             */
            fun bind(item: StudentsCorrect) {

                // 设置学生姓名
                binding.tvStudentName.text = item.name

                // 停止之前的动画
                stopRotationAnimation()

                // 设置状态
                when (item.correctionStatus) {
                    CorrectionStatus.NOT_SUBMITTED -> {
                        // 未提交：不显示状态图标（空白）
                        binding.ivStatus.visibility = View.GONE
                    }

                    CorrectionStatus.CORRECTING -> {
                        // 批改中：显示旋转动画（延迟50ms后再开始）
                        binding.ivStatus.visibility = View.VISIBLE
                        binding.ivStatus.setImageResource(R.drawable.ic_correcting)

                        animationRunnable = Runnable {
                            // 检查View是否仍然可见
                            if (binding.ivStatus.visibility == View.VISIBLE) {
                                startRotationAnimation()
                            }
                        }
                        // The runnable is kept in a field so stopRotationAnimation can cancel it
                        // if this holder is rebound or recycled within the 50 ms delay. Otherwise
                        // a spinner could start on a row that now shows another status.
                        binding.ivStatus.postDelayed(animationRunnable!!, 50)
                    }

                    CorrectionStatus.COMPLETED -> {
                        // 已完成：显示完成图标
                        binding.ivStatus.visibility = View.VISIBLE
                        binding.ivStatus.setImageResource(R.drawable.ic_correct_finish)
                    }

                    CorrectionStatus.FAILED -> {
                        // 失败：显示失败图标
                        binding.ivStatus.visibility = View.VISIBLE
                        binding.ivStatus.setImageResource(R.drawable.ic_correct_fail)
                    }
                }

                // 点击事件
                binding.root.setOnClickListener {
                    // The click reports the item captured at the last bind of this holder.
                    onItemClick?.invoke(item)
                }
            }

            /**
             * 开始旋转动画
             */
            private fun startRotationAnimation() {
                // 取消之前的动画
                stopRotationAnimation()

                // 创建新动画
                rotateAnimation = RotateAnimation(
                    0f,
                    360f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                ).apply {
                    // With a linear interpolator this is a constant 0.36 degrees per millisecond.
                    duration = 1000              // 1秒转一圈
                    repeatCount = Animation.INFINITE
                    interpolator = LinearInterpolator()
                    // 不保留动画结束状态
                    fillAfter = false
                }

                binding.ivStatus.startAnimation(rotateAnimation)
            }

            /**
             * 停止旋转动画
             */
            fun stopRotationAnimation() {
                // 移除延迟启动的Runnable
                animationRunnable?.let {
                    binding.ivStatus.removeCallbacks(it)
                    animationRunnable = null
                }

                // 清除View上的动画
                binding.ivStatus.clearAnimation()
                rotateAnimation = null
            }
        }
    }
}
