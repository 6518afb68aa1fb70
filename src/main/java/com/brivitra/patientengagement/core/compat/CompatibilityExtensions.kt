package com.brivitra.patientengagement.core.compat

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.IntentCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.BundleCompat
import java.io.Serializable

/**
 * Calls [Context.getDrawableCompat] and safely casts the result to [T] if possible.
 *
 * @param resId The ID of the drawable.
 * @param clazz The [Class] instance of [T].
 * @return The [Drawable] as [T] or `null` if it cannot be cast to [T].
 */
@Suppress("unused")
fun <T: Drawable> Context.getDrawableTypeCompat(@DrawableRes resId: Int, clazz: Class<T>): T? = when (val drawable = getDrawableCompat(resId)) {
    // A missing resource and a drawable of a different type both come back as null, so callers
    // cannot tell the two cases apart.
    null -> null
    else -> if (clazz.isInstance(drawable)) clazz.cast(drawable) else null
}

/**
 * The same as [getDrawableTypeCompat] but uses an [inline][inline] call to pass in [T].
 *
 * @param resId The ID of the drawable.
 * @return The [Drawable] as [T] or `null` if it cannot be cast to [T].
 */
@Suppress("unused")
inline fun <reified T: Drawable> Context.getDrawableTypeCompat(@DrawableRes resId: Int): T? = getDrawableTypeCompat(resId, T::class.java)

/**
 * Calls [AppCompatResources.getDrawable] to get a compatible drawable. This takes care of backward compatibility with
 * older APIs.
 *
 * @param resId The ID of the drawable.
 * @return The [Drawable] or `null` if it is not found.
 */
fun Context.getDrawableCompat(@DrawableRes resId: Int): Drawable? = AppCompatResources.getDrawable(this, resId)

/**
 * Calls [BundleCompat.getParcelableArray] to safely get the parcelable array.
 *
 * @param key The key for the parcelable item.
 * @param clazz The type of parcelable item to fetch.
 * @return The retrieved array of parcelable items, if found.
 */
fun <T: Parcelable> Bundle.getParcelableArrayCompat(key: String?, clazz: Class<T>): Array<out Parcelable?>? = BundleCompat.getParcelableArray(this, key, clazz)

/**
 * The same as [getParcelableArrayCompat] but uses an [inline][inline] call to pass the type [T].
 *
 * @param key The key for the parcelable item.
 * @return The retrieved array of parcelable items, if found.
 */
@Suppress("unused")
inline fun <reified T: Parcelable> Bundle.getParcelableArrayCompat(key: String?): Array<out Parcelable?>? = getParcelableArrayCompat(key, T::class.java)

/**
 * Calls [BundleCompat.getParcelable] to safely get the parcelable from the [Bundle].
 *
 * @param key The key for the parcelable item.
 * @param clazz The type of parcelable item to fetch.
 * @return The retrieved parcelable item, if found.
 */
fun <T> Bundle.getParcelableCompat(key: String?, clazz: Class<T>): T? = BundleCompat.getParcelable(this, key, clazz)

/**
 * The same as [getParcelableCompat] but uses an [inline][inline] call to pass the type [T].
 *
 * @param key The key for the parcelable item.
 * @return The retrieved parcelable item, if found.
 */
inline fun <reified T> Bundle.getParcelableCompat(key: String?): T? = getParcelableCompat(key, T::class.java)

/**
 * Calls [IntentCompat.getParcelableArrayListExtra] to safely get the parcelable array from the [Intent].
 *
 * @param key The key for the parcelable array list item.
 * @param clazz The type of the parcelable array list item to fetch.
 * @return The retrieved parcelable array list item, if found.
 */
fun <T> Intent.getParcelableArrayListExtraCompat(key: String?, clazz: Class<T>): ArrayList<T>? = IntentCompat.getParcelableArrayListExtra(this, key, clazz)

/**
 * The same as [getParcelableArrayListExtraCompat] but uses an [inline][inline] call to pass the type [T].
 *
 * @param key The key for the parcelable item.
 * @return The retrieved parcelable array list item, if found.
 */
@Suppress("unused")
inline fun <reified T> Intent.getParcelableArrayListExtraCompat(key: String?): ArrayList<T>? = getParcelableArrayListExtraCompat(key, T::class.java)

/**
 * Calls [IntentCompat.getParcelableExtra] to safely get the parcelable item from the [Intent].
 *
 * @param key The key for the parcelable item.
 * @param clazz The type of the parcelable item to fetch.
 * @return The retrieved parcelable item, if found.
 */
fun <T> Intent.getParcelableExtraCompat(key: String?, clazz: Class<T>): T? = IntentCompat.getParcelableExtra(this, key, clazz)

/**
 * The same as [getParcelableExtraCompat] but uses an [inline][inline] call to pass the type [T].
 *
 * @param key The key for the parcelable item.
 * @return The retrieved parcelable item, if found.
 */
inline fun <reified T> Intent.getParcelableExtraCompat(key: String?): T? = getParcelableExtraCompat(key, T::class.java)

/**
 * Calls [SerializableCompat.getSerializable] to safely get the serializable item from the [Bundle].
 *
 * @param key The key for the serializable item.
 * @param clazz The type of the serializable item to fetch.
 * @return The retrieved serializable item, if found.
 */
fun <T: Serializable> Bundle.getSerializableCompat(key: String?, clazz: Class<T>): T? = SerializableCompat.getSerializable(this, key, clazz)

/**
 * Calls [SerializableCompat.getSerializableExtra] to safely get the serializable item from the [Intent].
 *
 * @param key The key for the serializable item.
 * @param clazz The type of the serializable item to fetch.
 * @return The retrieved serializable item, if found.
 */
fun <T: Serializable> Intent.getSerializableExtraCompat(key: String?, clazz: Class<T>): T? = SerializableCompat.getSerializableExtra(this, key, clazz)

/**
 * The equivalent of calling [SerializableCompat.getSerializable] with clazz as [T].
 *
 * @param key The key for the serializable item.
 * @return The retrieved serializable item, if found.
 */
inline fun <reified T: Serializable> Bundle.getSerializableCompat(key: String?): T? = getSerializableCompat(key, T::class.java)

/**
 * The equivalent of calling [SerializableCompat.getSerializableExtra] with clazz as [T].
 *
 * @param key The key for the serializable item.
 * @return The retrieved serializable item, if found.
 */
inline fun <reified T: Serializable> Intent.getSerializableExtraCompat(key: String?): T? = getSerializableExtraCompat(key, T::class.java)

/**
 * Calls [ResourcesCompat.getColor] to get the compatible color for the current API level.
 *
 * @param colorResId The ID of the color.
 * @param theme The theme to resolve the color with, if any.
 * @return The color for the provided color resource id.
 */
@ColorInt fun Resources.getColorCompat(@ColorRes colorResId: Int, theme: Resources.Theme? = null): Int = ResourcesCompat.getColor(this, colorResId, theme)
