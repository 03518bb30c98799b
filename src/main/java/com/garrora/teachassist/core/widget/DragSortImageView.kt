/*
 * Shows a horizontal row of image thumbnails, each with a delete button, backed by a private list
 * of image strings that the adapter reads directly. An ItemTouchHelper swaps neighbouring entries
 * as a long-press drag passes over them, and reports the final order once the drag is released.
 * Deletion is only reported, so the owner changes the list through removeImage or setImageList.
 * setImageList refreshes every row, while removeImage animates a single removal.
 */
package com.garrora.teachassist.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.databinding.LayoutDragSortImageviewBinding
import java.util.Collections

/**
 * The image strip of the capture screens: thumbnails with a delete button, reordered by long-press
 * drag. It holds its own copy of the list; callers keep theirs in step through the callbacks.
 */
class DragSortImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = LayoutDragSortImageviewBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * The one list the adapter binds from; the imageList getter returns this list itself as a
     * List, not a copy.
     */
    private val images = ArrayList<String>()
    private val adapter = ImageAdapter()
    private var onItemDelete: ((String, Int) -> Unit)? = null
    private var onOrderChanged: ((List<String>) -> Unit)? = null

    /** The shown images; assigning copies the given list. */
    var imageList: List<String>
        get() = images
        /**
         * The JVM name keeps this property setter from clashing with the setImageList(List)
         * function below, which has the same signature.
         */
        @JvmName("assignImageList") set(value) = setImageList(value)

    init {
        binding.imageRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.imageRecycler.adapter = adapter
        // Drag directions are left and right, and the swipe directions are 0, so items can be
        // reordered but never swiped away.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
        ) {
            // Set by any move during the current drag and cleared when it is reported, so a
            // long-press that moves nothing reports nothing.
            private var moved = false

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val from = viewHolder.bindingAdapterPosition
                val to = target.bindingAdapterPosition
                // NO_POSITION (-1) arrives while a holder is being removed or rebound; refusing
                // the move keeps the list and the adapter in step.
                if (from < 0 || to < 0) return false
                // Each step swaps neighbours: dragging the first of [a, b, c] past the second
                // gives [b, a, c], and the next step continues from the new position.
                Collections.swap(images, from, to)
                adapter.notifyItemMoved(from, to)
                moved = true
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            // The new order is reported once, when the drag ends.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                if (moved) {
                    moved = false
                    onOrderChanged?.invoke(images.toList())
                }
            }
        }).attachToRecyclerView(binding.imageRecycler)
    }

    fun setImageList(list: List<String>) {
        // Copied first: the given list may be the one this view hands out.
        val copy = list.toList()
        images.clear()
        images.addAll(copy)
        // A full refresh, since the new list may differ at any position.
        adapter.notifyDataSetChanged()
    }

    fun removeImage(index: Int) {
        // Out-of-range indexes are ignored, so a repeated call for an index that is already gone
        // does nothing.
        if (index !in images.indices) return
        images.removeAt(index)
        adapter.notifyItemRemoved(index)
    }

    /** The delete button reports the image and its index; the caller removes it. */
    fun setOnItemDelete(listener: (item: String, index: Int) -> Unit) {
        onItemDelete = listener
    }

    fun setOnOrderChanged(listener: (list: List<String>) -> Unit) {
        onOrderChanged = listener
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image = ViewCompat.requireViewById<ImageView>(view, R.id.ivImage)
        val delete = ViewCompat.requireViewById<View>(view, R.id.btnDelete)
    }

    private inner class ImageAdapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_drag_image, parent, false))

        override fun getItemCount() = images.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // centerCrop fills the thumbnail view and crops whatever part of the image overflows
            // it.
            Glide.with(holder.image).load(images[position]).centerCrop().into(holder.image)
            holder.delete.setOnClickListener {
                // The position is read at click time, not captured at bind time, because drags and
                // removals shift items without rebinding them.
                val index = holder.bindingAdapterPosition
                if (index >= 0) onItemDelete?.invoke(images[index], index)
            }
        }
    }
}
