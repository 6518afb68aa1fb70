/*
 * A list adapter that shows one row per image key, drawing each key twice: as a bitmap from the
 * image loader and as an SVG symbol rendered by a web view. allImageKeys holds every key, and
 * showKeys is the filtered subset that the rows index into. addImageKey and setFilter both rebuild
 * showKeys from allImageKeys and then refresh the whole list. The loader replies through a
 * callback, and each holder's boundKey lets a late reply for a recycled row be dropped.
 */
package epic.mychart.android.library.general

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.session.theme.ThemeImageLoader
import com.brivitra.patientengagement.svgrasterizer.SVGRasterizerResponse

import epic.mychart.android.library.R

import java.util.Locale

internal class SvgItemAdapter(
        private val imageLoader: ThemeImageLoader,
        private val allImageKeys: MutableList<String>,
        private var showKeys: MutableList<String>,
        private var filter: String
) : RecyclerView.Adapter<SvgItemAdapter.SvgViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SvgViewHolder {
        val layout = R.layout.wp_svg_item_svg_row
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)

        return SvgViewHolder(view)
    }

    override fun getItemCount(): Int {
        return showKeys.size
    }

    override fun onBindViewHolder(holder: SvgViewHolder, position: Int) {
        val key = showKeys[position]
        // Set before the request so that bindImageResult can ignore a callback for a key this
        // holder no longer shows.
        holder.boundKey = key
        imageLoader.getImageForKeyFromLocalWithError(key) { imageResult -> bindImageResult(key, holder, imageResult) }
        val url = "https://images.example/web/en-US/images/library.svg#$key"
        // The use element points at the symbol whose fragment id equals the key, so the web view
        // shows its own rendering of the same image.
        val html = """<html><head></head><body style="margin: 0px;"><svg width="150" height="150"><use xlink:href="$url"></use>    </svg></body></html>"""
        with(holder) {
            webView.loadDataWithBaseURL("https://images.example/web/", html, "text/html", "UTF-8", null)
            remakeButton.setOnClickListener {
                // The callback is empty, so pressing the button reloads the image without updating
                // this row.
                imageLoader.getImageForKeyFromLocalWithError(key) { }
            }
        }


    }

    fun addImageKey(key: String, index: Int? = null) {
        // A null index appends; any other index inserts there and shifts later keys.
        index?.let {
            allImageKeys.add(it, key)
        } ?: allImageKeys.add(key)
        applyFilter()
        notifyDataSetChanged()
    }

    /**
     * Keeps the order of allImageKeys. A blank filter such as "  " shows every key; filter "Arrow"
     * keeps "icon_arrow_left", since both sides are lowercased.
     */
    private fun applyFilter() {
        if (filter.isBlank()) {
            showKeys.clear()
            showKeys.addAll(allImageKeys)
        } else {
            showKeys.clear()
            allImageKeys.forEach {
                val value = it
                if (value.lowercase(Locale.ROOT).contains(filter.lowercase(Locale.ROOT))) {
                    showKeys.add(it)
                }
            }
        }
    }

    fun setFilter(newFilter:String){
        filter = newFilter
        applyFilter()
        notifyDataSetChanged()
    }

    class SvgViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView = view.findViewById<TextView>(R.id.svg_text)
        val imageView = view.findViewById<ImageView>(R.id.svg_image)
        val webView = view.findViewById<WebView>(R.id.svg_webview)
        val remakeButton = view.findViewById<Button>(R.id.svg_remake)
        var boundKey: String? = null

    }

    companion object {
        private fun bindImageResult(key: String, holder: SvgViewHolder, imageResult: SVGRasterizerResponse) {
            if (key == holder.boundKey) {
                holder.imageView.setImageBitmap(imageResult.bitmap)
                // With no errors this reads "logo: " in black; any error turns the text red.
                holder.textView.text = "$key: ${imageResult.errors.joinToString(", ")}"
                if (imageResult.errors.isEmpty())
                    holder.textView.setTextColor(android.graphics.Color.BLACK)
                else
                    holder.textView.setTextColor(android.graphics.Color.RED)
            }
        }
    }
}
