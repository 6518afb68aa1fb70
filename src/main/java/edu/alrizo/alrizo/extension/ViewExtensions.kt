package edu.alrizo.alrizo.extension

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import edu.alrizo.alrizo.data.model.Feature

/**
 * Loads a person's photo from its address, cropped to a circle.
 */
fun ImageView.loadImage(url: String) {
    Glide.with(this).load(url).circleCrop().into(this)
}

/**
 * Loads an image from an address that carries the session's authorization (an appointment's
 * barcode), as it is.
 */
fun ImageView.loadImage(url: GlideUrl) {
    Glide.with(this).load(url).into(this)
}

/**
 * Loads a person's photo (an address that carries the session's authorization) at the given size
 * in pixels, cropped to a circle.
 */
fun ImageView.loadPersonImage(url: GlideUrl?, size: Int) {
    Glide.with(this).load(url).override(size).circleCrop().into(this)
}

/**
 * Loads a feature's icon from its address into the home screen's or the action menu's icon view.
 */
fun ImageView.loadHomeIcon(iconUrl: String?, featureId: Feature.FeatureId?) {
    Glide.with(this).load(iconUrl).into(this)
}

/**
 * Gives the view the theme's ripple on touch, as its foreground.
 */
fun addRipple(view: View) {
    val outValue = TypedValue()
    view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    view.foreground = view.context.getDrawable(outValue.resourceId)
}
