package edu.alrizo.alrizo.ui.patient

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Shows the image view and sets the loaded drawable on it once loading finishes.
 */
class HomeAdapterLoadImageWithCircleCropClosure1x1(val imageView: ImageView) : RequestListener<Drawable> {
    /**
     * Indicates that loading completed successfully.
     *
     * @param resource The loaded resource.
     * @param model The model representing the resource.
     * @param target The target the model was loaded into.
     * @param dataSource The data source we loaded the resource from.
     * @param isFirstResource True if this is the first resource to be loaded with the given model.
     *
     * @return True if the event was handled, false otherwise.
     */
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // The view is made visible only once a drawable arrives, so a failed load leaves it at
        // whatever visibility it had.
        imageView.visibility = View.VISIBLE
        imageView.setImageDrawable(resource)
        // Returning false lets Glide also deliver the resource to its target as usual.
        return false
    }

    /**
     * Indicates that the load failed.
     *
     * @param e An exception describing the load failure.
     * @param model The model representing the resource that failed to load.
     * @param target The target the model was being loaded into.
     * @param isFirstResource True if this resource is the first resource to be loaded with the given model.
     *
     * @return True if the event was handled, false otherwise.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false leaves failure handling to Glide, such as showing any error placeholder;
        // the image view is not touched here.
        return false
    }
}
