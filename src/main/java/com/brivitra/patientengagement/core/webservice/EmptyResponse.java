package com.brivitra.patientengagement.core.webservice;

/**Placeholder response type for web service calls that return an empty JSON object.*/
public final class EmptyResponse {
}
