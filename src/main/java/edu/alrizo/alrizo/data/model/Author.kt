/*
 * Maps a JSON object with "Name" and "Photo" keys to an Author and back, and is Parcelable so it
 * can be passed between Android components. getObject streams tokens from a JsonReader into a
 * fresh instance, and toJSONObject builds the same keys from the current fields.
 */
package edu.alrizo.alrizo.data.model

import android.annotation.SuppressLint
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import kotlinx.parcelize.Parcelize

import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONObject

@Parcelize
data class Author(var name: String? = null, var photo: String? = null) : JsonObject<Author>(),
	Parcelable {

	@SuppressLint("BinaryOperationInTimber")
	override fun getObject(jsonReader: JsonReader): Author {
		// A new instance is filled and returned, so the receiver's own fields are never read or
		// changed by parsing.
		val author = Author()
		if (jsonReader.peek() === JsonToken.NULL) {
			jsonReader.nextNull()
		} else {
			jsonReader.beginObject()
			while (jsonReader.hasNext()) {
				val name =
					if (jsonReader.peek() !== JsonToken.NULL) jsonReader.nextName() else ""
				when (name) {
					"Photo" -> {
						author.photo = SafeJsonParsing.getString(jsonReader)
					}
					"Name" -> {
						author.name = SafeJsonParsing.getString(jsonReader)
					}
					else -> {
						jsonReader.skipValue()
					}
				}
			}
			jsonReader.endObject()
		}
		return author
	}

	override fun toJSONObject(): JSONObject {
		val jsonObject = JSONObject()
		try {
			jsonObject.put("Name", name)
			jsonObject.put("Photo", photo)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return jsonObject
	}
}
