/*
 * Models one content package item: it is read from a streaming JSON reader, written back to an
 * org.json object, and passed between components as a Parcelable. The lazy display properties
 * derive labels, image URLs and text colour from the type and the images list. They are computed
 * once, on first access, and are not parcelled, so a copy made from a parcel recomputes them.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONArray
import org.json.JSONObject

@Parcelize
data class PackageItem(
	var id: String? = null,
	var images: List<Element>? = null,
	var category: Category? = null,
	var name: String? = null,
	var description: String? = null,
	var type: Type = Type.UNKNOWN,
	var author: Author? = null,
	var readTime: String? = null,
	var url: String? = null

) : JsonObject<PackageItem>(), Parcelable {

	/**
	 * Lazy values cache their first result, so later changes to type, category or images are not
	 * reflected here.
	 */
	@IgnoredOnParcel
	val categoryForDisplay: String by lazy { computeCategoryLabel(this) }

	@IgnoredOnParcel
	val defaultListImageUrl: String by lazy { findDailyContentListImageUrl(this) }

	@IgnoredOnParcel
	val desiredTextColor: TextColor by lazy { findImageGradientColor(this) }

	/**
	 * Null if there is no today content item image associated with this [PackageItem].
	 */
	@IgnoredOnParcel
	val nonDefaultImageUrl: String? by lazy { findTodayContentItemImageUrl(this) }

	/**
	 * True only when a today-item image exists and the gradient colour parsed to LIGHT or DARK.
	 * For example, a gradient value of "dark" with an image gives true.
	 */
	@IgnoredOnParcel
	val shouldUseNonDefaultDisplay: Boolean by lazy { computeShouldUseNonDefaultDisplay(this) }

	/**
	 * Reads a [PackageItem] from the given reader; unknown keys are skipped.
	 */
	override fun getObject(jsonReader: JsonReader): PackageItem {
		val item = PackageItem()

		if (jsonReader.peek() != JsonToken.NULL) {
			jsonReader.beginObject()

			while (jsonReader.hasNext()) {
				val keyName = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""

				when (keyName) {
					"Images" -> {
						// A JSON null for Images gives an empty list rather than null, so
						// toJSONObject will then write an empty array.
						val images = if (jsonReader.peek() == JsonToken.NULL) {
							jsonReader.nextNull()

							emptyList<Element>()
						} else {
							val list = mutableListOf<Element>()

							jsonReader.beginArray()

							// A null first entry ends the array at once; the remaining entries are
							// skipped, so the list stays empty.
							if (jsonReader.peek() == JsonToken.NULL) {
								while (jsonReader.hasNext()) {
									jsonReader.skipValue()
								}

								jsonReader.endArray()
							} else {
								while (jsonReader.hasNext()) {
									// Each entry is parsed through a fresh Element created by
									// reflection, so Element must keep a public no-argument
									// constructor.
									list.add(Element::class.java.newInstance().getObject(jsonReader))
								}

								jsonReader.endArray()
							}

							list
						}

						item.images = images
					}
					"ReadTime" -> item.readTime = SafeJsonParsing.getString(jsonReader)
					"Description" -> item.description = SafeJsonParsing.getString(jsonReader)
					"Id" -> item.id = SafeJsonParsing.getString(jsonReader)
					"Url" -> item.url = SafeJsonParsing.getString(jsonReader)
					"Name" -> item.name = SafeJsonParsing.getString(jsonReader)
					"Type" -> item.type = Type.tryParse(id = SafeJsonParsing.getString(jsonReader))
					"Category" -> item.category = Category().getObject(jsonReader)
					"Author" -> item.author = Author().getObject(jsonReader)
					else -> jsonReader.skipValue()
				}
			}

			jsonReader.endObject()
		} else {
			jsonReader.nextNull()
		}

		return item
	}

	override fun toJSONObject(): JSONObject {
		val json = JSONObject()

		try {
			json.put("Id", id)

			// Images is written only when the list is non-null. The other fields are put even when
			// null, and org.json's put removes the key for a null value.
			images?.let { images ->
				val images = JSONArray()

				this.images?.forEach { image ->
					images.put(image.toJSONObject())
				}

				json.put("Images", images)
			}

			// The type is written as its id string, the same form tryParse reads back.
			json.put("Type", type.id)
			json.put("Category", category?.toJSONObject())
			json.put("Description", description)
			json.put("Name", name)
			json.put("Author", author?.toJSONObject())
			json.put("ReadTime", readTime)
			json.put("Url", url)
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return json
	}

	enum class Type(val id: String = "") {
		ALERT("ALERT"),
		ARTICLE("ARTICLE"),
		BIO("BIO"),
		FEATURED("FEATURED"),
		INFOGRAPHIC("INFOGRAPHIC"),
		NEWS("NEWS"),
		NEWS_VIDEO("NEWSVIDEO"),
		QUOTE("QUOTE"),
		QUOTE_HTML("QUOTEHTML"),
		RECIPE("RECIPE"),
		RECIPE_VIDEO("RECIPEVIDEO"),
		SYNDICATED("SYNDICATED"),
		TIP("TIP"),
		UNKNOWN,
		VIDEO("VIDEO");

		companion object {
			fun tryParse(id: String) = values().firstOrNull { it.id.equals(id, ignoreCase = true) } ?: UNKNOWN
		}
	}

	enum class TextColor(val id: String = "") {
		LIGHT("LIGHT"),
		DARK("DARK"),
		DEFAULT("DEFAULT");

		companion object {
			fun tryParse(id: String): edu.alrizo.alrizo.data.model.PackageItem.TextColor {
				return values().firstOrNull { it.id.equals(id, ignoreCase = true) } ?: DEFAULT
			}
		}
	}

	companion object {
		private fun computeCategoryLabel(packageItem: PackageItem): String {
			return when (packageItem.type) {
				// Tips and quotes get fixed labels whatever their category. Other types use the
				// category name, or an empty string when there is no category.
				PackageItem.Type.TIP -> "TIP OF THE DAY"
				PackageItem.Type.QUOTE -> "QUOTE OF THE DAY"
				else -> packageItem.category?.name ?: ""
			}
		}

		private fun findDailyContentListImageUrl(packageItem: PackageItem): String {
			// The first image of this type wins. A missing list or image gives an empty string
			// rather than null.
			return packageItem.images?.firstOrNull { it.type == Element.Type.DAILY_CONTENT_LIST_IMAGE_URL }?.value ?: ""
		}

		private fun findImageGradientColor(packageItem: PackageItem): PackageItem.TextColor {
			// A missing gradient image or an unrecognised value falls back to DEFAULT.
			return packageItem.images?.firstOrNull { it.type == Element.Type.IMAGE_GRADIENT }?.value?.let(TextColor::tryParse) ?: PackageItem.TextColor.DEFAULT
		}

		private fun findTodayContentItemImageUrl(packageItem: PackageItem): String? {
			return packageItem.images?.firstOrNull { it.type == Element.Type.TODAY_CONTENT_ITEM_IMAGE_URL }?.value
		}

		private fun computeShouldUseNonDefaultDisplay(packageItem: PackageItem): Boolean {
			// Reading these two lazy properties forces their computation if they have not run yet.
			return packageItem.nonDefaultImageUrl != null && packageItem.desiredTextColor != PackageItem.TextColor.DEFAULT
		}
	}
}
