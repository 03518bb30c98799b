/*
 * Shows album images as a grid of square cells and reports taps through onClick with the image and
 * its current position. Selection is not kept here: the two lambdas set from outside are asked at
 * bind time. After the selection changes, the caller notifies the changed positions. An
 * "update_order" payload then rebinds only the tint and badge, without reloading the image.
 */
package com.garrora.teachassist.core.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.bean.AlbumImage
import com.garrora.teachassist.core.utils.DeviceUtils

/**
 * Album grid. The selection lives in the activity: the adapter asks it for each image's order
 * (1-based, 0 when not selected) and selected state. In multiple mode each cell shows its order
 * badge; the "update_order" payload refreshes just that badge.
 */
class AlbumImageAdapter(
    private val images: List<AlbumImage>,
    private val isMultipleMode: Boolean,
    private val onClick: (AlbumImage, Int) -> Unit
) : RecyclerView.Adapter<AlbumImageAdapter.Holder>() {

    /**
     * Until these setters are called, nothing counts as selected and every order is 0.
     */
    private var getSelectedOrder: (AlbumImage) -> Int = { 0 }
    private var isImageSelected: (AlbumImage) -> Boolean = { false }
    /**
     * 0 keeps the size from the item layout. It is read only when a holder is created, so holders
     * made before setItemSize keep their old size.
     */
    private var itemSize = 0

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image = ViewCompat.requireViewById<ImageView>(view, R.id.ivImage)
        val order = ViewCompat.requireViewById<TextView>(view, R.id.tvOrder)
    }

    fun setGetSelectedOrder(block: (AlbumImage) -> Int) {
        getSelectedOrder = block
    }

    fun setImageSelected(block: (AlbumImage) -> Boolean) {
        isImageSelected = block
    }

    /** Side of the square cell in px. */
    fun setItemSize(size: Int) {
        itemSize = size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_album_image, parent, false)
        if (itemSize > 0) view.layoutParams.apply {
            width = itemSize
            height = itemSize
        }
        return Holder(view)
    }

    override fun getItemCount() = images.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val image = images[position]
        Glide.with(holder.image).load(image.uri).centerCrop().into(holder.image)
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, since items may move
            // after binding. A negative value means the holder no longer maps to an item, and the
            // tap is dropped.
            val index = holder.bindingAdapterPosition
            if (index >= 0) onClick(images[index], index)
        }
        bindSelection(holder, image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list or any other payload falls through to a full bind, which also
        // reloads the image with Glide.
        if (payloads.contains("update_order")) bindSelection(holder, images[position])
        else onBindViewHolder(holder, position)
    }

    private fun bindSelection(holder: Holder, image: AlbumImage) {
        // The tint is cleared explicitly because a recycled holder may still carry it from a
        // selected image.
        if (isImageSelected(image)) holder.image.setColorFilter(0x66000000) else holder.image.clearColorFilter()
        holder.order.visibility = if (isMultipleMode) View.VISIBLE else View.GONE
        // Single mode hides the badge and returns before the order is ever asked for.
        if (!isMultipleMode) return
        val order = getSelectedOrder(image)
        // Example: order 3 shows "3" on a filled badge, and order 0 shows no text on a faint
        // circle. The white ring is 1.5dp, which is 3px at density 2, since dip2px truncates 3.5.
        holder.order.text = if (order > 0) order.toString() else ""
        holder.order.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (order > 0) 0xFF4E6BFF.toInt() else 0x33000000)
            setStroke(DeviceUtils.dip2px(holder.itemView.context, 1.5f), Color.WHITE)
        }
    }
}
