/*
 * Downloads one image over HTTPS in the background and, on completion, hands the decoded bitmap to
 * a listener together with the share intent given at construction. Any failure yields a null
 * bitmap rather than an exception, including running out of memory while decoding, so the listener
 * must handle null.
 */
package edu.alrizo.alrizo.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DailyShareImageTask extends AsyncTask<String, Void, Bitmap>
{
    public final Intent shareIntent;

    public final DailyShareImageRequestListener listener;

    @Override
    public Bitmap doInBackground(String... urls)
    {
        try
        {
            // Only the first URL is used. Passing none throws an index error, which the catch
            // below turns into a null result.
            return downloadBitmap(urls[0]);
        }
        catch (OutOfMemoryError | Exception x)
        {
            x.printStackTrace();
        }

        return null;
    }

    @Override
    public void onPostExecute(Bitmap result)
    {
        super.onPostExecute(result);

        // The listener is called even when the result is null, so the share intent is always
        // returned to it.
        if(listener != null) listener.onRequestEnded(result, shareIntent);
    }

    public DailyShareImageTask(Intent shareIntent, DailyShareImageRequestListener listener)
    {
        this.shareIntent = shareIntent;
        this.listener = listener;
    }

    public final Bitmap downloadBitmap(String imageUrl)
    {
        Bitmap result = null;
        InputStream inputStream = null;
        HttpsURLConnection connection = null;

        try
        {
            URL url = new URL(imageUrl);
            // The cast requires an https URL; a plain http URL makes it throw, which ends in a
            // null result.
            connection = (HttpsURLConnection) url.openConnection();
            inputStream = InstrumentationCallbacks.getInputStream(connection);
            // decodeStream returns null when the data is not a decodable image.
            result = BitmapFactory.decodeStream(inputStream);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(inputStream != null) inputStream.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                if(connection != null) connection.disconnect();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // A failure to disconnect discards a bitmap that was already decoded.
                result = null;
            }
        }

        return result;
    }

    public interface DailyShareImageRequestListener
    {
        void onRequestEnded(Bitmap bitmap, Intent intent);
    }
}
