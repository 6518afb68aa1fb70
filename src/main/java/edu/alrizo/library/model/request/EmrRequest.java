package edu.alrizo.library.model.request;

import org.json.JSONObject;

/**
 * The Class EmrRequest.
 */
public class EmrRequest extends BaseRequest
{
	public String sessionId;
	public String patientId;
	public String dataType;

	/**
	 * Defaults to POST and leaves the session, patient and data type unset until their setters are
	 * called.
	 */
	public EmrRequest(String applicationId, String url)
	{
		super(applicationId, url, "POST");
		sessionId = null;
		patientId = null;
		dataType = null;
	}

	public EmrRequest(String applicationId, String sessionId, String patientId, String dataType, String url, String methodType)
	{
		super(applicationId, url, methodType);
		this.sessionId = sessionId;
		this.patientId = patientId;
		this.dataType = dataType;
	}

	/**
	 * Gets the data type.
	 *
	 * @return the data type
	 */
	public String getDataType()
	{
		return dataType;
	}

	/**
	 * Gets the patient id.
	 *
	 * @return the patient id
	 */
	public String getPatientId()
	{
		return patientId;
	}

	/**
	 * Gets the session id.
	 *
	 * @return the session id
	 */
	public String getSessionId()
	{
		return sessionId;
	}

	/**
	 * Sets the data type.
	 *
	 * @param dataType
	 * 		the new data type
	 */
	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	/**
	 * Sets the patient id.
	 *
	 * @param patientId
	 * 		the new patient id
	 */
	public void setPatientId(String patientId)
	{
		this.patientId = patientId;
	}

	/**
	 * Sets the session id.
	 *
	 * @param sessionId
	 * 		the new session id
	 */
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	/**
	 * Adds the EMR fields to the base JSON, so ApplicationId and DeviceId always come first and
	 * share one object with these keys.
	 */
	@Override
	public JSONObject toJSONObject()
	{
		JSONObject map = super.toJSONObject();
		try
		{
			// Unset fields are passed to put as null; if this throws, the map keeps whatever was
			// added up to that point.
			map.put("PatientId", getPatientId());
			map.put("SessionId", getSessionId());
			map.put("DataType", getDataType());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;
	}
}
