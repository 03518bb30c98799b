/*
 * Lists strings as one text chip each, from a mutable list the adapter owns and replaces as a
 * whole.
 */
package com.garrora.teachassist.core.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrora.teachassist.core.databinding.ItemStyleBinding

/** The essay requirement chips (topic, full score, style). */
class StyleAdapter(private val list: MutableList<String>) : RecyclerView.Adapter<StyleAdapter.Holder>() {

    class Holder(val binding: ItemStyleBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateData(data: List<String>) {
        /**
         * Copy first: if data is the very list backing the adapter, clear() would empty it before
         * addAll, leaving no chips. Every row is then redrawn.
         */
        val copy = data.toList()
        list.clear()
        list.addAll(copy)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemStyleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.root.text = list[position]
    }
}
