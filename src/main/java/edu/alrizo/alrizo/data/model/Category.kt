/*
 * Converts a category with Id, Type and Name strings between JSON and a Parcelable data class.
 * getObject reads a streamed JSON object into a new Category, leaving any field whose key is
 * absent as null. toJSONObject writes the three fields back under the same keys.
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
data class Category(var id: String? = null, var type: String? = null, var name: String? = null) :
	JsonObject<Category>(), Parcelable {

	@SuppressLint("BinaryOperationInTimber")
	override fun getObject(jsonReader: JsonReader): Category {
		val category = Category()
		if (jsonReader.peek() === JsonToken.NULL) {
			// A JSON null is consumed so the reader moves past it, and an all-null Category is
			// returned.
			jsonReader.nextNull()
		} else {
			jsonReader.beginObject()
			while (jsonReader.hasNext()) {
				val jsonField =
					if (jsonReader.peek() !== JsonToken.NULL) jsonReader.nextName() else ""
				when (jsonField) {
					"Name" -> {
						category.name = SafeJsonParsing.getString(jsonReader)
					}
					"Id" -> {
						category.id = SafeJsonParsing.getString(jsonReader)
					}
					"Type" -> {
						category.type = SafeJsonParsing.getString(jsonReader)
					}
					else -> {
						// Unknown keys have their whole value skipped, nested objects included, so
						// the loop stays on names.
						jsonReader.skipValue()
					}
				}
			}
			jsonReader.endObject()
		}
		return category
	}

	override fun toJSONObject(): JSONObject {
		val jsonObject = JSONObject()
		try {
			jsonObject.put("Id", id)
			jsonObject.put("Type", type)
			jsonObject.put("Name", name)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return jsonObject
	}
}
