package edu.alrizo.library.model.response;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * The class is the base for all response objects that will be used for parsing the outer response object.
 */
public class MobileResponse<T>
{

	/**
	 * Stays 0 until the task sets it after parsing; the task treats 0 the same as 200 when judging
	 * success.
	 */
	public int responseCode;
	public String unavailableReason;

	{
		unavailableReason = null;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getUnavailableReason()
	{
		return unavailableReason;

	}

	/**
	 * Returns a new object rather than filling this one. A non-empty unavailable reason makes the
	 * task report failure, and a parse exception is stored as that reason.
	 */
	public MobileResponse parseJson(JsonReader reader)
	{

		// assume we have the reader starting at the outer object of the mobile response
		MobileResponse object = new MobileResponse<>();

		try
		{
			if (reader.peek() != JsonToken.NULL)
			{
				reader.beginObject(); // get inside the mobile response body object
				while (reader.hasNext())
				{
					// With no readable name the key stays empty, which falls to the default branch
					// and skips the value.
					String name = "";
					if (reader.peek() != JsonToken.NULL)
					{
						name = reader.nextName();
					}

					switch (name)
					{
						case "UnavailableReason":
						// Both keys feed the same field; if both appear, the later one wins.
						case "Message":
							object.setUnavailableReason(SafeJsonParsing.safeFieldString(reader));
							break;
						default:
							reader.skipValue();
							break;
					}
				}
				reader.endObject(); // if we get here then we'll assume this response is ending here since there is nothing left.
			}
			else
			{
				// A JSON null at the top level is consumed so the reader ends past it, and the
				// result keeps a null reason.
				reader.skipValue(); // just skip this value
			}
		}
		catch (Exception e)
		{
			object.setUnavailableReason(e.getMessage());
			e.printStackTrace();
		}
		return object;
	}


	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setUnavailableReason(String unavailableReason)
	{
		this.unavailableReason = unavailableReason;
	}

}
