/*
 * Lets the user browse device images in a four-column grid, pick one or several, and return their
 * URI strings to the caller as an activity result. initData reads the mode and the limit from the
 * intent, builds the grid and its adapter, then checks permissions for the running Android version
 * before the first page load. Pages of 50 are queried from MediaStoreHelper on the IO dispatcher
 * and applied to the list on the main thread. A scroll listener asks for the next page when the
 * user nears the end, and isLoading and hasMore stop overlapping or needless queries. The
 * selectedImages list is read by the adapter through callbacks to draw selection state and order
 * numbers.
 */
package com.garrora.teachassist.core.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.adapter.AlbumImageAdapter
import com.garrora.teachassist.core.bean.AlbumImage
import com.garrora.teachassist.core.databinding.ActivityAlbumBinding
import com.garrora.teachassist.core.utils.DeviceUtils
import com.garrora.teachassist.core.utils.MediaStoreHelper
import com.garrora.teachassist.core.utils.PermissionManager
import com.garrora.teachassist.core.widget.GridSpacingItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 相册图片选择页面
 */
class AlbumActivity : BaseVMActivity<ActivityAlbumBinding, ViewModel>(), View.OnClickListener {

    /**
     * Keys and values the caller puts in the launching intent; RESULT_SELECTED_IMAGES is the key
     * of the ArrayList of URI strings returned with RESULT_OK.
     */
    companion object {
        const val EXTRA_MODE = "mode"
        const val EXTRA_MAX_COUNT = "max_count"
        const val MODE_SINGLE = "single"
        const val MODE_MULTIPLE = "multiple"

        const val RESULT_SELECTED_IMAGES = "selected_images"
    }

    private lateinit var adapter: AlbumImageAdapter
    /**
     * Handed to the adapter by reference, so it is changed here and the adapter is then notified;
     * its indices are adapter positions.
     */
    private val imageList = mutableListOf<AlbumImage>()
    /**
     * Selected images in tap order; an image's index plus one is the order number the adapter
     * shows, and AlbumImage equality decides contains, remove and indexOf.
     */
    private val selectedImages = mutableListOf<AlbumImage>()

    private var isMultipleMode = false
    private var maxSelectCount = 8
    /**
     * Number of rows already fetched, used as the offset of the next query; a full load resets it
     * to 0.
     */
    private var currentOffset = 0
    private var hasMore = true
    /**
     * Set true before a query is launched and back to false on the main thread after success or
     * failure, so only one query runs at a time.
     */
    private var isLoading = false
    private val pageSize = 50 // 每页加载50张

    override val bindingInflater: (LayoutInflater) -> ActivityAlbumBinding get() {
        return ActivityAlbumBinding::inflate
    }

    /**
     * Mode must be read before initView, because the adapter takes isMultipleMode when it is built
     * and the bottom bar is hidden based on it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // 获取传入参数
        val mode = intent.getStringExtra(EXTRA_MODE)
        // Any value other than MODE_MULTIPLE, including a missing extra, gives single mode.
        isMultipleMode = mode == MODE_MULTIPLE
        maxSelectCount = intent.getIntExtra(EXTRA_MAX_COUNT, 8)

        // 初始化视图
        initView()

        // 检查权限并加载图片
        checkPermissionAndLoadImages()
    }

    override fun getViewModelClass(): Class<ViewModel>? {
        return null // 不需要ViewModel
    }

    override fun observerLiveData() {
        // 不需要观察数据
    }

    private fun initView() {
        // 设置点击事件
        binding.ivBack.setOnClickListener(this@AlbumActivity)
        binding.btnConfirm.setOnClickListener(this@AlbumActivity)

        // 计算每个item的宽度：(屏幕宽度 - padding(2*2dp) - spacing(3*2dp)) / 4
        val padding = DeviceUtils.dip2px(this, 2f)
        val spacing = DeviceUtils.dip2px(this, 2f)
        val totalSpacing = padding * 2 + spacing * 3 // 左右padding + 3个间距
        val screenWidth = resources.displayMetrics.widthPixels
        val itemSize = (screenWidth - totalSpacing) / 4 // 4列，每个占1/4

        // 初始化RecyclerView - 4列网格布局
        val gridLayoutManager = GridLayoutManager(this, 4)
        binding.recyclerView.layoutManager = gridLayoutManager

        // 添加间距 - 使用固定的间距值2dp
        binding.recyclerView.addItemDecoration(GridSpacingItemDecoration(4, spacing, true))

        // 优化RecyclerView性能
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.setItemViewCacheSize(20) // 缓存更多item

        // 添加滚动监听，实现分页加载
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // With 50 items loaded, a last visible index of 40 meets 40 >= 50 - 10, so the next
            // page is requested; the flag checks here and again in loadMoreImages keep continued
            // scrolling from launching duplicate queries.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                val totalItemCount = gridLayoutManager.itemCount

                // 当滚动到最后10个item时，加载更多
                if (!isLoading && hasMore && lastVisibleItem >= totalItemCount - 10) {
                    loadMoreImages()
                }
            }
        })

        // 初始化适配器
        adapter = AlbumImageAdapter(imageList, isMultipleMode) { image, position ->
            handleImageClick(image, position)
        }

        // 设置获取选中顺序的回调
        adapter.setGetSelectedOrder { image ->
            getSelectedOrder(image)
        }

        // 设置图片选中状态检查的回调
        adapter.setImageSelected { image ->
            isImageSelected(image)
        }

        // 设置itemSize
        adapter.setItemSize(itemSize)

        binding.recyclerView.adapter = adapter

        // 初始化按钮状态
        updateConfirmButton()

        // 隐藏确定按钮区域（仅在单选模式下）
        if (!isMultipleMode) {
            binding.bottomBar.visibility = View.GONE
        }
    }

    /**
     * Handles the back icon and confirm button registered in initView; back finishes without
     * setting a result.
     */
    override fun onNoDoubleClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.btnConfirm -> confirmSelection()
        }
    }

    /**
     * Each branch either starts loadImages or shows a toast and finishes without a result; on API
     * 34 and above, either full image access or the user-selected media permission is enough, and
     * API 29 to 32 loads without a check.
     */
    private fun checkPermissionAndLoadImages() {
        when {
            // Android 14+ (API 34+)
            Build.VERSION.SDK_INT >= 34 -> {
                val hasImagePermission = PermissionManager.hasPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                val hasVisualUserSelected = PermissionManager.hasPermission(this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")

                if (hasImagePermission || hasVisualUserSelected) {
                    loadImages()
                } else {
                    // Android 14 上，如果没有权限，提示用户需要权限才能访问相册
                    Toast.makeText(this, "需要存储权限才能查看相册", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
            // Android 13 (API 33)
            Build.VERSION.SDK_INT >= 33 -> {
                if (PermissionManager.hasPermission(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                    loadImages()
                } else {
                    Toast.makeText(this, "需要存储权限才能查看相册", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
            // Android 10-12 (API 29-32)，不检查权限，直接加载
            Build.VERSION.SDK_INT >= 29 -> {
                loadImages()
            }
            // Android 9及以下
            else -> {
                if (PermissionManager.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    loadImages()
                } else {
                    Toast.makeText(this, "需要存储权限才能查看相册", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    /**
     * Full reload: returns early if a query is running, otherwise resets paging and replaces the
     * whole list.
     */
    private fun loadImages() {
        if (isLoading) return
        isLoading = true

        showLoading()
        // Reset before launching because the query reads currentOffset on the IO thread.
        currentOffset = 0
        hasMore = true

        // 在后台线程加载图片（分页加载）
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val images = MediaStoreHelper.queryImages(this@AlbumActivity, pageSize, currentOffset)

                // 在主线程更新UI
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    hideLoading()
                    isLoading = false

                    imageList.clear()
                    imageList.addAll(images)
                    currentOffset = images.size
                    // A short page ends paging: 37 results give hasMore false. A final page of
                    // exactly 50 leaves it true, and the next query, returning nothing, clears it
                    // in loadMoreImages.
                    hasMore = images.size >= pageSize

                    adapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()

                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    hideLoading()
                    isLoading = false
                    Toast.makeText(this@AlbumActivity, "加载图片失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 加载更多图片
     */
    private fun loadMoreImages() {
        if (isLoading || !hasMore) return
        isLoading = true

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val images = MediaStoreHelper.queryImages(this@AlbumActivity, pageSize, currentOffset)

                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    isLoading = false

                    if (images.isNotEmpty()) {
                        // New rows go after the old ones: with 50 loaded and 50 fetched, 50 items
                        // are inserted starting at position 50.
                        val startPosition = imageList.size
                        imageList.addAll(images)
                        currentOffset += images.size
                        hasMore = images.size >= pageSize

                        // 通知适配器插入新数据
                        adapter.notifyItemRangeInserted(startPosition, images.size)
                    } else {
                        hasMore = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

                // A failed page stops further paging until a full reload resets hasMore.
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    isLoading = false
                    hasMore = false
                }
            }
        }
    }

    /**
     * position is the adapter position of the tapped item.
     */
    private fun handleImageClick(image: AlbumImage, position: Int) {
        if (isMultipleMode) {
            // 多选模式
            if (selectedImages.contains(image)) {
                // 取消选择
                selectedImages.remove(image)
                // 更新被取消选择的item和所有已选择item的序号
                updateSelectedItemsOrder(position)
            } else {
                // 添加选择
                if (selectedImages.size < maxSelectCount) {
                    selectedImages.add(image)
                    // 更新当前item的序号
                    adapter.notifyItemChanged(position, "update_order")
                } else {
                    Toast.makeText(this, "最多只能选择${maxSelectCount}张图片", Toast.LENGTH_SHORT).show()
                    return
                }
            }

            // 更新确定按钮
            updateConfirmButton()
        } else {
            // 单选模式，直接返回结果
            selectedImages.clear()
            selectedImages.add(image)
            confirmSelection()
        }
    }

    /**
     * 更新所有已选择item的序号（只更新受影响的item）
     */
    private fun updateSelectedItemsOrder(canceledPosition: Int = -1) {
        // 遍历imageList，找到已选中的图片的位置
        val updatePositions = mutableListOf<Int>()
        
        // Checks every loaded image against the selection, so the cost grows with loaded count
        // times selected count.
        for (i in imageList.indices) {
            if (selectedImages.contains(imageList[i])) {
                updatePositions.add(i)
            }
        }
        
        // 批量更新所有已选择的item
        updatePositions.forEach { position ->
            adapter.notifyItemChanged(position, "update_order")
        }
        
        // 如果有取消选择的位置，也更新一次
        if (canceledPosition >= 0) {
            // The deselected image is no longer in selectedImages, so the scan above skipped it;
            // this refresh clears its order number.
            adapter.notifyItemChanged(canceledPosition, "update_order")
        }
    }

    /**
     * Reached from the confirm button or a single-mode tap; the empty check still guards, although
     * the button is disabled while nothing is selected.
     */
    private fun confirmSelection() {
        if (selectedImages.isEmpty()) {
            Toast.makeText(this, "请至少选择一张图片", Toast.LENGTH_SHORT).show()
            return
        }

        val resultIntent = Intent()
        // The returned URIs keep the order in which the images were selected.
        val imageUris = selectedImages.map { it.uri.toString() }
        resultIntent.putStringArrayListExtra(RESULT_SELECTED_IMAGES, ArrayList(imageUris))

        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun updateConfirmButton() {
        val count = selectedImages.size
        if (count > 0) {
            // The button label carries the count, for example "确定(3)" after three picks.
            binding.btnConfirm.text = "确定($count)"
            binding.btnConfirm.isEnabled = true
            binding.btnConfirm.alpha = 1.0f
        } else {
            binding.btnConfirm.text = "确定"
            binding.btnConfirm.isEnabled = false
            binding.btnConfirm.alpha = 0.5f
        }
    }

    /**
     * 获取图片在已选择列表中的位置（从1开始，未选中时为0）
     */
    fun getSelectedOrder(image: AlbumImage): Int {
        // indexOf gives -1 for an image not selected, so the result is 0; the first selected image
        // gives 1.
        return selectedImages.indexOf(image) + 1
    }

    /**
     * 检查图片是否已被选中
     */
    fun isImageSelected(image: AlbumImage): Boolean {
        return selectedImages.contains(image)
    }
}
