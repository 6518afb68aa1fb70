/*
 * Shows a flat list that mixes a Unit loading placeholder, CellErrorOrEmpty cells and
 * RadiologyExam rows in a RecyclerView. getItemViewType maps each item's class to a view type,
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder casts the item back
 * for its holder. Each exam row fills a GridLayout with one inflated tile per image series, sized
 * so that whole tiles fit the available width. A tile tap passes its ImageSeries to the onClicked
 * lambda given by the owner. List updates go through an AsyncListDiffer that uses
 * RadiologyImagesDiffCallback.
 */
package edu.alrizo.alrizo.ui.patient.radiology.images

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.AsyncListDiffer
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.ImageSeries
import edu.alrizo.alrizo.data.model.RadiologyExam
import edu.alrizo.alrizo.ui.BaseAsyncListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.utility.Screen

class RadiologyImagesAdapter(private var context: Context, val onClicked: (Any) -> Unit) : BaseAsyncListAdapter<Any>(context, onClicked) {

    /**
     * An item outside the three known classes throws here, before any holder is created for it.
     */
    override fun getItemViewType(position: Int): Int = when (val item = getItem(position)) {
        is Unit -> TYPE_LOADING
        is CellErrorOrEmpty -> TYPE_ERROR_OR_EMPTY
        is RadiologyExam -> TYPE_RADIOLOGY_EXAM
        else -> throw IllegalArgumentException("Invalid type of item $position")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> = when (viewType) {
        TYPE_LOADING -> {
            val v = LayoutInflater.from(context).inflate(R.layout.cell_loading, parent, false)
            LoadingViewHolder(v)
        }

        TYPE_ERROR_OR_EMPTY -> {
            val v = LayoutInflater.from(context).inflate(R.layout.cell_error_or_empty, parent, false)
            ErrorOrEmptyViewHolder(v)
        }

        TYPE_RADIOLOGY_EXAM -> {
            val view = LayoutInflater.from(context).inflate(R.layout.cell_patient_radiology_images, parent, false)
            RadiologyExamItemViewHolder(view)
        }

        else -> throw IllegalArgumentException("Invalid view type")
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = getItem(position)
        when (holder) {
            is BaseAsyncListAdapter<*>.LoadingViewHolder -> holder.bind(item as Unit)
            is BaseAsyncListAdapter<*>.ErrorOrEmptyViewHolder -> holder.bind(item as CellErrorOrEmpty)

            is RadiologyExamItemViewHolder -> holder.bind(item as RadiologyExam)

            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Supplies the differ the base adapter works with; the rules for matching and changed items
     * are in RadiologyImagesDiffCallback.
     */
    override fun getAsyncListDifferProvider(): () -> AsyncListDiffer<Any> = { AsyncListDiffer(this, RadiologyImagesDiffCallback()) }

    inner class RadiologyExamItemViewHolder(itemView: View) : BaseViewHolder<RadiologyExam>(itemView, false) {

        override fun bind(item: RadiologyExam) {
            itemView.findViewById<AppCompatTextView>(R.id.cell_patient_radiology_images_name_text_view).text = item.name

            // With no safe call before let, the block still runs when the provider or name is
            // missing, and the text is set to null, which clears any text left from a recycled
            // row.
            item.provider?.name?.fullName.let {
                itemView.findViewById<TextView>(R.id.cell_patient_radiology_images_provider_text_view)?.text = it
            }

            item.imageSeries?.let { imageSeriesList ->
                val gridView = itemView.findViewById<GridLayout>(R.id.cell_patient_radiology_images_grid_view)
                gridView?.let {
                    var contentWidth: Float
                    // On tablets width − (width − readable_width) leaves exactly readable_width,
                    // e.g. 1600 − (1600 − 900) = 900. On phones the start and end margins are
                    // taken off the screen width instead.
                    if (true == context.resources.getBoolean(R.bool.isTablet)) {
                        contentWidth = Screen.getWidth(context).toFloat() - (Screen.getWidth(context) - context.resources.getDimensionPixelSize(R.dimen.readable_width)).toFloat()
                    } else {
                        contentWidth = Screen.getWidth(context).toFloat() - context.resources.getDimensionPixelSize(R.dimen.standard_start_margin).toFloat() - context.resources.getDimensionPixelSize(R.dimen.standard_end_margin).toFloat()
                    }
                    val cellGridItemWidth = context.resources.getDimension(R.dimen.cell_patient_radiology_image_grid_item_image_size)
                    val cellGridItemMargin = context.resources.getDimension(R.dimen.cell_patient_radiology_image_grid_item_image_margin)

                    // Drop a column when the items plus their margins would not fit the available width
                    var columnCount = Math.floor((contentWidth / cellGridItemWidth).toDouble()).toInt()
                    // The check counts columnCount + 2 margins. For example, with width 1000, tile
                    // 200 and margin 10, floor gives 5, then 5·200 + 7·10 = 1070 > 1000, so 4
                    // columns remain.
                    if (cellGridItemWidth * columnCount + (columnCount + 2) * cellGridItemMargin > contentWidth) --columnCount
                    // Clearing first keeps tiles from an exam bound earlier out of a recycled
                    // grid.
                    gridView.removeAllViews()
                    gridView.visibility = View.VISIBLE
                    gridView.columnCount = columnCount
                    // Rows round up so that a partial last row is counted, e.g. 9 series in 4
                    // columns give 3 rows.
                    gridView.rowCount = Math.ceil(imageSeriesList.size.toDouble() / columnCount).toInt()

                    for (imageSeries in imageSeriesList) {
                        // Inflated with no parent, so the root layout_* attributes of the tile XML
                        // are not applied and addView gives the tile the grid's default layout
                        // params.
                        val childGridItem = LayoutInflater.from(context).inflate(R.layout.cell_patient_radiology_image_grid_item, null)
                        val imageView = childGridItem.findViewById<AppCompatImageView>(R.id.cell_patient_radiology_image_grid_item_series_image_view)
                        imageView?.let {
                            imageView.contentDescription = context.getString(R.string.accessibility_radiology_image)
                            imageView.visibility = View.VISIBLE
                            // A series with no thumbnail leaves the image view unchanged.
                            // Otherwise the Base64 text is decoded to bytes and then to a bitmap,
                            // during binding on the main thread.
                            imageSeries.thumbnail?.let {
                                val decodedBytes = Base64.decode(it, 0)
                                imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size))
                            }
                            // The listener sits on the whole tile, so a tap outside the image view
                            // also reports this series.
                            InstrumentationCallbacks.setOnClickListenerCalled(childGridItem) {
                                onImageClicked(imageSeries, it)
                            }
                        }
                        // Tiles are added even when their image view is not found, so every series
                        // still takes a grid cell.
                        gridView.addView(childGridItem)
                    }
                }
            } ?: let {
                // The grid is hidden when the exam has no series list, and the bound branch sets
                // it back to visible for a recycled cell.
                itemView.findViewById<GridLayout>(R.id.cell_patient_radiology_images_grid_view).visibility = View.GONE
            }
        }

        private fun onImageClicked(imageSeries: ImageSeries, view: View) {
            // Only the series reaches the owner; the fragment passes it on to viewModel.onClicked.
            onClicked(imageSeries)
        }
    }

    companion object {

        /**
         * These values must stay distinct, because getItemViewType and onCreateViewHolder branch
         * on them.
         */
        const val TYPE_LOADING = 0
        const val TYPE_ERROR_OR_EMPTY = 1
        const val TYPE_RADIOLOGY_EXAM = 2
    }
}
