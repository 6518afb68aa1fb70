/*
 * Resolves a redirecting link by reading the Location header of its first response without
 * following the redirect. It then reports the target to a listener on the main thread. An empty or
 * missing target counts as failure.
 */
package edu.alrizo.alrizo.task;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class ExpandAppLinkTask extends AsyncTask<Void, String, String>
{
    public final String url;
    public final ExpandAppLinkListener listener;

    public ExpandAppLinkTask(String url, ExpandAppLinkListener listener)
    {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public String doInBackground(Void... params)
    {
        return resolveRedirectUrl(url);
    }

    @Override
    public void onPostExecute(String url)
    {
        super.onPostExecute(url);

        if(listener != null)
        {
            if(url == null || url.isEmpty())
            {
                listener.onFailure();
            }
            else
            {
                listener.onSuccess(url);
            }
        }
    }

    public final String resolveRedirectUrl(String url)
    {
        HttpURLConnection connection = null;
        String location = "";

        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            // Redirects are turned off so that getHeaderField sees the 3xx response itself and its
            // Location header. getHeaderField also implicitly sends the request.
            connection.setInstanceFollowRedirects(false);
            // The result is null when the response has no Location header and stays empty when the
            // connection throws; onPostExecute treats both as failure.
            location = connection.getHeaderField("Location");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(connection != null)  connection.disconnect();
        }

        return location;
    }

    public interface ExpandAppLinkListener
    {
        void onSuccess(String url);
        void onFailure();
    }
}
