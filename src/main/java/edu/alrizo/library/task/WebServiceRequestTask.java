package edu.alrizo.library.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.JsonReader;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * The Class WebServiceRequestTask.
 */
public class WebServiceRequestTask<R extends BaseRequest, T extends MobileResponse<?>> extends AsyncTask<Void, Void,
		T>
{

	/** The context reference. */
	public final WeakReference contextReference;

	/** The request. */
	public final BaseRequest request;

	/** The response class. */
	public final Class responseClass;

	/** The listener. */
	public final WebServiceRequestListener listener;

	public final String username;

	public final String password;

	public final String accessToken;

	public final String deviceType;

	public final String deviceId;

	/**
	 * The read timeout in milliseconds.
	 */
	public final int timeout;

	/**
	 * Instantiates a new web service request task.
	 *
	 * @param context
	 * 		the context
	 * @param request
	 * 		the request
	 * @param responseClass
	 * 		the response class
	 * @param listener
	 * 		the listener
	 */
	public WebServiceRequestTask(Context context, R request, Class<T> responseClass, WebServiceRequestListener<T>
			listener, String username, String password, String accessToken, String deviceType, String deviceId,
	                             Integer... timeout)
	{
		// pass context in a weak reference to allow for it to be garbage collected
		contextReference = new WeakReference<>(context);
		this.request = request;
		this.responseClass = responseClass;
		this.listener = listener;
		this.username = username;
		this.password = password;
		this.accessToken = accessToken;
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		// Only the first extra argument is used; with none, the read timeout is 240000 ms, which
		// is 4 minutes.
		this.timeout = (timeout.length > 0) ? timeout[0] : 240000;
	}

	/**
	 * Close error stream.
	 *
	 * @param connection
	 * 		the connection
	 */
	public final void closeErrorStream(HttpURLConnection connection)
	{
		if (connection != null)
		{
			InputStream errorStream = InstrumentationCallbacks.getErrorStream(connection);
			try
			{
				if (errorStream != null)
				{
					errorStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Do in background.
	 *
	 * @return the t
	 */
	@Override
	public T doInBackground(Void... voids)
	{
		try
		{
			// Must run before the body is built, so toJSONObject picks up this device id.
			request.setDeviceId(deviceId);

			if (!request.isXmlFormEncdoedRequest())
			{
				// With the body turned off an empty string is passed, and openConnection then
				// writes nothing.
				return (T) executeRequest(responseClass, request.getMethodType(), request.getUrl(), request
						.isIncludeRequestBody() ? request.toJSONObject().toString() : "", username, password,
						accessToken, deviceType, timeout);
			}
			else
			{
				return (T) executeRequest(responseClass, request.getMethodType(), request.getUrl(), request
						.isIncludeRequestBody() ? request.getFormFields() : "", username, password, accessToken,
						deviceType, timeout);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace(); // log error
		}
		// Reached when building or sending the request throws; onPostExecute then reports a
		// failure with a null response.
		return null;
	}

	/**
	 * Execute request.
	 *
	 * @param responseClass
	 * 		the response class
	 * @param methodType
	 * 		the method type
	 * @param url
	 * 		the url
	 * @param body
	 * 		the body
	 * @return the t
	 */
	public final MobileResponse executeRequest(Class responseClass, String methodType, String url, String body, String
			username, String password, String accessToken, String deviceType, int timeout)
	{
		InputStreamReader inputStreamReader = null;
		JsonReader jsonReader = null;
		HttpsURLConnection connection = null;
		try
		{
			Log.v("HttpRequest Url", url);
			// only the size of the body is logged since it may carry session ids or credentials
			Log.v("HttpRequest Body", "length " + (body != null ? body.length() : 0));
			// Any failure inside is only logged there, and the connection is returned as far as it
			// got, possibly null.
			connection = openConnection(connection, methodType, url, body, username, password, accessToken,
					deviceType, timeout);

			int responseCode;

			try
			{
				InstrumentationCallbacks.requestAboutToBeSent(connection);

				try
				{
					responseCode = connection.getResponseCode();

					InstrumentationCallbacks.requestHarvestable(connection);
				}
				catch (IOException ioException)
				{
					InstrumentationCallbacks.networkError(connection, ioException);

					throw ioException;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// -1 marks "no status received", which is neither 0 nor 200, so onPostExecute
				// treats it as a failure.
				responseCode = -1;
			}

			Log.v("HttpRequest Status", responseCode + "  URL: " + request.getUrl());

			try
			{
				// Parse output to our type using the Json
				// to be able to parse the input as json
				inputStreamReader = new InputStreamReader(responseCode == HttpURLConnection.HTTP_OK ?
						InstrumentationCallbacks.getInputStream(connection) :
						InstrumentationCallbacks.getErrorStream(connection), StandardCharsets.UTF_8);
				jsonReader = new JsonReader(inputStreamReader);

				// The response class needs a public no-argument constructor, because newInstance
				// is used both here and in the fallback below.
				MobileResponse<?> r = ((MobileResponse<?>) responseClass.newInstance()).parseJson(jsonReader);
				r.setResponseCode(responseCode);
				return r;
			}
			catch (Exception e)
			{
				// the body could not be read, so hand back an empty response that only carries the status code
				if (responseClass != null)
				{
					closeErrorStream(connection);
					final MobileResponse obj = (MobileResponse) responseClass.newInstance();
					obj.setResponseCode(responseCode);
					return obj;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Disconnect and the reader closes run on every path, including the early returns
			// above.
			if (connection != null)
			{
				// close the connection
				connection.disconnect();
			}

			try
			{
				if (jsonReader != null)
				{
					jsonReader.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				if (inputStreamReader != null)
				{
					inputStreamReader.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Reached only when an exception escapes the inner handlers; the task then passes null on
		// as the response.
		return null;
	}

	public final HttpsURLConnection openConnection(HttpsURLConnection connection, String methodType, String url, String
			body, String username, String password, String accessToken, String deviceType, int timeout)
	{
		OutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;

		try
		{
			connection = (HttpsURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(methodType);
			connection.setDoInput(true);
			if (request.isXmlFormEncdoedRequest())
			{
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			else
			{
				connection.setRequestProperty("Content-Type", "application/json");
			}
			connection.setRequestProperty("Accept", "application/json");
			connection.setInstanceFollowRedirects(true);
			// Connecting is capped at 30 seconds regardless of timeout; timeout only bounds reads.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(timeout);

			// adding in a header here to show what device a user is using
			connection.setRequestProperty("DeviceOS", "Android");
			connection.setRequestProperty("DeviceType", deviceType);

			// setup the authorization piece

			if (accessToken != null && !accessToken.isEmpty() && url.toLowerCase().contains("services.healthapp.example") && methodType.equals("POST"))
			{
				// add the token
				connection.setRequestProperty("Authorization", String.format("Bearer %s", accessToken));
			}
			else if (username != null && !username.isEmpty() && password != null && !password.isEmpty())
			{
				// we don't have a token yet, so lets use an authorization header of the user name password

				// get and encode the credentials
				String credentials = username + ":" + password;
				String authEncoded = "Basic " + new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));

				// add the authentication
				connection.setRequestProperty("Authorization", authEncoded);
			}

			// Empty text and an empty JSON object both count as "no body", so no output stream is
			// opened and the request goes out without content.
			if (body != null && !body.isEmpty() && !body.equals("{}"))
			{
				connection.setDoOutput(true);

				InstrumentationCallbacks.requestAboutToBeSent(connection);

				try
				{
					outputStream = connection.getOutputStream();

					InstrumentationCallbacks.requestSent(connection);
				}
				catch (IOException ioException)
				{
					InstrumentationCallbacks.networkError(connection, ioException);

					throw ioException;
				}

				outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
				// writing information to the connection
				outputStreamWriter.write(body);
				outputStreamWriter.flush();
				// Closing the writer also closes the underlying stream, so the second close here
				// and the ones in finally act on streams that are already closed.
				outputStreamWriter.close();

				outputStream.flush();
				outputStream.close();
			}

			return connection;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return connection;
		}
		finally
		{
			try
			{
				if (outputStream != null)
				{
					outputStream.close();
				}
				if (outputStreamWriter != null)
				{
					outputStreamWriter.close();
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	/**
	 * On post execute.
	 *
	 * @param response
	 * 		the response
	 */
	@Override
	public void onPostExecute(T response)
	{
		super.onPostExecute(response);
		// The activity may have been destroyed, let's do nothing in this case.
		if (listener != null)
		{
			// check to see if we have a soft error of a response code other than HTTP_OK (200) returned or not
			if (response == null || (response.getUnavailableReason() != null && !response.getUnavailableReason().isEmpty()) || (response.getResponseCode() != 0 && response.getResponseCode() != HttpURLConnection.HTTP_OK))
			{
				try
				{
					// may have ended due to a failure
					listener.onRequestFailure(response);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// success
				listener.onRequestSuccess(response);
			}

			// Called after either outcome, but only when a listener was given.
			listener.onRequestEnded();
		}
	}

	/**
	 * On pre execute.
	 */
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		if (listener != null)
		{
			// let caller know the request has started
			listener.onRequestStarted();
		}
	}
}
