/*
 * Holds an SVG element's presentation attributes as raw strings. The constructor copies every
 * field from a parent set, so an element starts with its parent's values. `parse` then overwrites
 * them from an event's attribute pairs. A `style` value is split into declarations, and each
 * declaration goes through the same per-name handler. `join` merges two sets into a new instance.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import com.brivitra.patientengagement.svgrasterizer.SVGEvent

/**
 * Passing null leaves every field null; passing a parent copies its ten values one by one.
 */
class PresentationAttributes(attributes: PresentationAttributes?) {
  var fill: String? = attributes?.fill
  var opacity: String? = attributes?.opacity
  var fillOpacity: String? = attributes?.fillOpacity
  var transform: String? = attributes?.transform
  var stroke: String? = attributes?.stroke
  var strokeWidth: String? = attributes?.strokeWidth
  var strokeMiterLimit: String? = attributes?.strokeMiterLimit
  var strokeLineCap: String? = attributes?.strokeLineCap
  var strokeLineJoin: String? = attributes?.strokeLineJoin
  var clipPath: String? = attributes?.clipPath

  /**
   * Names are matched case-insensitively, and unknown names change nothing. The result is the list
   * of names this call handled, so an unknown name gives an empty list.
   */
  private fun processAttribute(name: String, value: String): List<String> {
    val parsedAttributes = mutableListOf<String>()
    when (name.lowercase()) {
      "transform" -> {
        // Transforms accumulate rather than replace: an inherited "translate(1,2)" plus "scale(2)"
        // becomes "translate(1,2) scale(2)", with the parent's part first.
        transform = transform?.let { "$it $value" } ?: value
        parsedAttributes.add("transform")
      }

      "style" -> {
        var failedParsing = false
        // For example, "fill:red;stroke:blue;" yields two declarations plus a trailing empty
        // token, which is skipped.
        value.split(";").forEach {
          if (it.isEmpty()) return@forEach

          val nameValueTokens = it.split(":")
          // A token with no colon or with several colons marks failure, but later declarations are
          // still applied.
          if (nameValueTokens.count() != 2) {
            failedParsing = true
            return@forEach
          }

          // The names returned by this nested call are discarded, so only "style" itself is
          // reported.
          processAttribute(nameValueTokens[0].trim(), nameValueTokens[1].trim())
        }

        // At this point the list is still empty, so a malformed declaration makes the call report
        // nothing, even though the valid declarations were already stored.
        if (failedParsing) return parsedAttributes

        parsedAttributes.add("style")
      }

      "fill" -> {
        fill = value
        parsedAttributes.add("fill")
      }

      "opacity" -> {
        opacity = value
        parsedAttributes.add("opacity")
      }

      "fill-opacity" -> {
        fillOpacity = value
        parsedAttributes.add("fill-opacity")
      }

      "stroke" -> {
        stroke = value
        parsedAttributes.add("stroke")
      }

      "stroke-width" -> {
        strokeWidth = value
        parsedAttributes.add("stroke-width")
      }

      "stroke-miterlimit" -> {
        strokeMiterLimit = value
        parsedAttributes.add("stroke-miterlimit")
      }

      "stroke-linecap" -> {
        strokeLineCap = value
        parsedAttributes.add("stroke-linecap")
      }

      "stroke-linejoin" -> {
        strokeLineJoin = value
        parsedAttributes.add("stroke-linejoin")
      }

      "clip-path" -> {
        clipPath = value
        parsedAttributes.add("clip-path")
      }
    }

    return parsedAttributes
  }

  /**
   * Returns handled names in event order; repeated attributes appear repeatedly.
   */
  fun parse(event: SVGEvent): List<String> {
    val parsedAttributeNames = mutableListOf<String>()
    event.attributes.forEach { (name, value) ->
      val parsedSpecifics = processAttribute(name, value)
      parsedAttributeNames.addAll(parsedSpecifics)
    }

    return parsedAttributeNames
  }

  companion object {
    /**
     * Each field of `attributes1` wins when it is non-null; `attributes2` only fills the gaps. The
     * result is always a new instance, and neither input is modified.
     */
    fun join(attributes1: PresentationAttributes?, attributes2: PresentationAttributes?): PresentationAttributes {
      if (attributes1 == null && attributes2 == null) {
        return PresentationAttributes(null)
      }

      if (attributes1 != null && attributes2 == null) {
        return PresentationAttributes(attributes1)
      }

      if (attributes2 != null && attributes1 == null) {
        return PresentationAttributes(attributes2)
      }

      val mergedAttributes = PresentationAttributes(attributes1)
      with (mergedAttributes) {
        if (fill == null) fill = attributes2?.fill
        if (opacity == null) opacity = attributes2?.opacity
        if (fillOpacity == null) fillOpacity = attributes2?.fillOpacity
        // Unlike `processAttribute`, transforms are not concatenated here; the first non-null
        // value wins.
        if (transform == null) transform = attributes2?.transform
        if (stroke == null) stroke = attributes2?.stroke
        if (strokeWidth == null) strokeWidth = attributes2?.strokeWidth
        if (strokeMiterLimit == null) strokeMiterLimit = attributes2?.strokeMiterLimit
        if (strokeLineCap == null) strokeLineCap = attributes2?.strokeLineCap
        if (strokeLineJoin == null) strokeLineJoin = attributes2?.strokeLineJoin
        if (clipPath == null) clipPath = attributes2?.clipPath
      }

      return mergedAttributes
    }
  }
}
