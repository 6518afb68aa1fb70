package edu.alrizo.library.model.request;

import org.json.JSONObject;

/**
 * This is the base request class that has all of the required form fields
 * included in a request to the web service.
 */

public class BaseRequest
{
	public    String  applicationId;
	public    String  deviceId;
	/**
	 * The body is sent unless a caller turns this off; when off, the task sends an empty body and
	 * no output stream is opened.
	 */
	public    boolean includeRequestBody  = true;
	/**
	 * Only read through its getter here; the task picks JSON or form fields from the next flag
	 * alone.
	 */
	public    boolean jsonRequest         = true;
	/**
	 * When true, the task sends getFormFields() as the body with a form-encoded Content-Type
	 * instead of the JSON from toJSONObject().
	 */
	public    boolean xmlFormEncdoedRequest = false;
	public    String  methodType;
	public    String  url;

	/**
	 * Instantiates a new base request.
	 *
	 * @param applicationId
	 * 		the application identifier
	 * @param url
	 * 		the url
	 * @param methodType
	 * 		the method type
	 */
	public BaseRequest(String applicationId, String url, String methodType)
	{
		this.url = url;
		this.methodType = methodType;
		this.applicationId = applicationId;
	}

	/**
	 * Instantiates a new base request.
	 *
	 * @param url
	 * 		the url
	 * @param methodType
	 * 		the method type
	 * @param includeRequestBody
	 * 		the include request body
	 */
	public BaseRequest(String applicationId, String url, String methodType, boolean includeRequestBody)
	{
		this(applicationId, url, methodType);
		this.includeRequestBody = includeRequestBody;
	}

	/**
	 * Gets the application id.
	 *
	 * @return the application id
	 */
	public String getApplicationId()
	{
		return applicationId;
	}

	/**
	 * Gets the device id.
	 *
	 * @return the device id
	 */
	public String getDeviceId()
	{
		return deviceId;
	}

	/**
	 * Form-encoded body sent when the form flag is set; this base returns an empty string, which
	 * makes the task send no body at all.
	 */
	public String getFormFields()
	{
		return "";
	}

	/**
	 * Gets the method type.
	 *
	 * @return the method type
	 */
	public String getMethodType()
	{
		return methodType;
	}

	/**
	 * Gets the url.
	 *
	 * @return the url
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * Checks if is include request body.
	 *
	 * @return true, if is include request body
	 */
	public boolean isIncludeRequestBody()
	{
		return includeRequestBody;
	}

	/**
	 * Checks if is json request.
	 *
	 * @return true, if is json request
	 */
	public boolean isJsonRequest()
	{
		return jsonRequest;
	}

	/**
	 * Whether or not to send the request form encoded instead of as json.
	 *
	 * @return true, if the request is form encoded
	 */
	public boolean isXmlFormEncdoedRequest()
	{
		return xmlFormEncdoedRequest;
	}

	/**
	 * Sets the application id.
	 *
	 * @param applicationId
	 * 		the new application id
	 */
	public void setApplicationId(String applicationId)
	{
		this.applicationId = applicationId;
	}

	/**
	 * Sets the device id.
	 *
	 * @param deviceId
	 * 		the new device id
	 */
	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	/**
	 * Sets the include request body.
	 *
	 * @param includeRequestBody
	 * 		the new include request body
	 */
	public void setIncludeRequestBody(boolean includeRequestBody)
	{
		this.includeRequestBody = includeRequestBody;
	}

	/**
	 * Sets the json request.
	 *
	 * @param jsonRequest
	 * 		the new json request
	 */
	public void setJsonRequest(boolean jsonRequest)
	{
		this.jsonRequest = jsonRequest;
	}

	/**
	 * Sets the method type.
	 *
	 * @param methodType
	 * 		the new method type
	 */
	public void setMethodType(String methodType)
	{
		this.methodType = methodType;
	}

	/**
	 * Sets the url.
	 *
	 * @param url
	 * 		the new url
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Whether or not to send the request form encoded instead of as json.
	 *
	 * @param xmlFormEncdoedRequest
	 * 		true to send the request form encoded
	 */
	public void setXmlFormEncdoedRequest(boolean xmlFormEncdoedRequest)
	{
		this.xmlFormEncdoedRequest = xmlFormEncdoedRequest;
	}

	/**
	 * Builds the JSON body with the service's field names. Null ids are passed to put as they
	 * stand, and any exception is only logged, so whatever was added before it is still returned.
	 */
	public JSONObject toJSONObject()
	{
		JSONObject map = new JSONObject();
		try
		{
			map.put("ApplicationId", getApplicationId());
			// Left unset by the constructors; the task assigns its own device id just before
			// calling this, so this key reflects that value.
			map.put("DeviceId", getDeviceId());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;
	}
}
