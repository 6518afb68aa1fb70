/*
 * Common base adding an error message and optional response code.
 */
package edu.alrizo.alrizo.data.response

import mayo.mobile.cyclone.converter.json.JsonResponse

public abstract class BaseJsonResponse<T>(
  var errorMessage: String? = null,
  var responseCode: Int? = null
) : JsonResponse<T>()
