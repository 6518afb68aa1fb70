/*
 * Models one titled section with its list of features and a layout type. getObject builds a fresh
 * instance from a streaming JsonReader, and toJSONObject writes the same "Title", "Layout" and
 * "Features" keys back, so the two can round-trip. query narrows the features by tag and leaves
 * this instance unchanged.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.parcelize.Parcelize
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONArray
import org.json.JSONObject

@Parcelize
@StabilityInferred(parameters = 0)
data class Section(
  var title: String = "",
  var features: List<Feature> = emptyList(),
  var layout: LayoutType = LayoutType.UNKNOWN
) : JsonObject<Section>(), Parcelable {

  override fun getObject(jsonReader: JsonReader): Section {
    val section = Section()
    // A JSON null is consumed and gives a default section: empty title, no features and UNKNOWN
    // layout.
    if (jsonReader.peek() != JsonToken.NULL) {
      jsonReader.beginObject()
      while (jsonReader.hasNext()) {
        // Keys may come in any order. Unknown keys fall to skipValue so the reader stays aligned.
        when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
          "Title" -> section.title = SafeJsonParsing.getString(jsonReader)
          "Features" -> section.features =
            SafeJsonParsing.getJsonObjectList<Feature>(jsonReader)
          "Layout" -> section.layout =
            LayoutType.tryParse(SafeJsonParsing.getString(jsonReader))
          else -> jsonReader.skipValue()
        }
      }
      jsonReader.endObject()
    } else {
      jsonReader.nextNull()
    }
    return section
  }

  fun query(queryString: String): Section? {
    val filteredFeatures = ArrayList<Feature>()
    for (feature in features) {
      if (feature.hasMatchingTags(queryString)) {
        filteredFeatures.add(feature)
      }
    }
    // If features A and B exist and only A matches, the result is a copy holding [A]. If nothing
    // matches, the result is null rather than an empty section.
    return if (filteredFeatures.isEmpty()) null else this.copy(features = filteredFeatures)
  }

  override fun toJSONObject(): JSONObject {
    val `object` = JSONObject()
    try {
      `object`.put("Title", title)
      `object`.put("Layout", layout.id)
      val featureObject = JSONArray()
      for (feature in features) {
        featureObject.put(feature.toJSONObject())
      }
      `object`.put("Features", featureObject)
    } catch (exception: Exception) {
      exception.printStackTrace()
    }

    return `object`
  }

  enum class LayoutType(val id: String = "") {
    REGULAR("REGULAR"),
    SMALL("SMALL"),
    UNKNOWN;

    companion object {
      /**
       * Matching ignores case, so "small" gives SMALL. Any id that matches no entry gives UNKNOWN.
       */
      fun tryParse(id: String): LayoutType {
        values().forEach {
          if (it.id.equals(id, true)) {
            return it
          }
        }
        return UNKNOWN
      }
    }
  }
}
