/*
 * Backs a RecyclerView of radiology images, where each item is a CellRadiologyImage whose bytes
 * may not be loaded yet. An AsyncListDiffer built with RadiologyImageDiffCallback tracks list
 * changes. Binding a cell without bytes clears any previous Glide request, shows the progress bar
 * and passes the cell's index to the loadImage callback. Binding a cell with bytes has Glide
 * decode them into the TouchImageView, and the progress bar is hidden once that load succeeds or
 * fails.
 */
package edu.alrizo.alrizo.ui.patient.radiology.imageview

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.AsyncListDiffer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.alrizo.patient.R
import edu.alrizo.alrizo.control.TouchImageView
import edu.alrizo.alrizo.ui.BaseAsyncListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellRadiologyImage

class ImageViewAdapter(
        private var context: Context,
        private val loadImage: (imageIndex: Int) -> Unit
) : BaseAsyncListAdapter<Any>(context, null) {
    /**
     * Returns a factory; each invocation builds a new differ bound to this adapter.
     */
    override fun getAsyncListDifferProvider(): () -> AsyncListDiffer<Any> {
        return {
            AsyncListDiffer(this, RadiologyImageDiffCallback())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            IMAGE_VIEW_TYPE -> {
                val v = LayoutInflater.from(context).inflate(R.layout.cell_patient_radiology_image, parent, false)
                RadiologyImageItemViewHolder(v)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Only CellRadiologyImage items are supported, and any other item type throws, so the list
     * must hold nothing else.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is CellRadiologyImage -> IMAGE_VIEW_TYPE
            else -> throw IllegalArgumentException("Invalid type of item $position")
        }
    }

    /**
     * The cast relies on getItemViewType having mapped this position to the image holder.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = getItem(position)
        when (holder) {
            is RadiologyImageItemViewHolder -> holder.bind(item as CellRadiologyImage)
            else -> throw IllegalArgumentException()
        }
    }

    inner class RadiologyImageItemViewHolder(itemView: View) : BaseViewHolder<CellRadiologyImage>(itemView, false) {
        override fun bind(item: CellRadiologyImage) {
            val progressbar = itemView.findViewById<ProgressBar>(R.id.cell_patient_radiology_image_progress_bar)
            val imageView = itemView.findViewById<TouchImageView>(R.id.cell_patient_radiology_image_image_view)

            // With no bytes yet, clearing first cancels any Glide load left from a recycled cell,
            // so an old image cannot appear here; then the index is passed to loadImage.
            if (item.contentBytes == null) {
                Glide.with(imageView.context).clear(imageView)
                loadImage(item.index)
                imageView.visibility = View.INVISIBLE
                progressbar.visibility = View.VISIBLE
            } else {
                Glide.with(imageView.context)
                        .load(item.contentBytes)
                        .listener(object : RequestListener<Drawable> {
                            // A failure hides the spinner but leaves the image view's visibility
                            // unchanged; returning false lets Glide apply its normal error
                            // handling.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                progressbar.visibility = View.GONE
                                return false
                            }

                            // Returning false lets Glide set the drawable on the target itself.
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                progressbar.visibility = View.GONE
                                imageView.visibility = View.VISIBLE
                                return false
                            }
                        })
                        .into(imageView)
            }
        }
    }

    companion object {
        // view types
        const val IMAGE_VIEW_TYPE = 0
    }
}
