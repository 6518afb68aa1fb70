/*
 * Fetches one content item by id and category from the content-detail service and reports the
 * outcome through its own listener. doInBackground calls requestContent. That method either fails
 * fast on missing input or sends a ContentRequest through DataHelper, with this task as the
 * web-service listener. A response counts as success only if it has content with at least one
 * page. Anything else, including a null response, reaches the listener as onFailure.
 */
package edu.alrizo.alrizo.task;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.alrizo.AlriZoApplication;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.model.request.content.ContentRequest;
import edu.alrizo.alrizo.model.response.ContentResponse;

import java.lang.ref.WeakReference;

public class GetContentFromIdAndCategoryTask extends AsyncTask<Void, Void, Void> implements WebServiceRequestListener<ContentResponse>
{
    public final WeakReference<Context> contextRef;
    public final String contentId;
    public final String category;
    public final String sourceId;
    public final GetContentFromIdAndCategoryListener listener;

    public GetContentFromIdAndCategoryTask(Context context, String contentId, String category, String sourceId, GetContentFromIdAndCategoryListener listener)
    {
        this.contextRef = new WeakReference<>(context);
        this.contentId = contentId;
        this.category = category;
        this.sourceId = sourceId;
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... params)
    {
        requestContent(this.contentId, this.category);
        return null;
    }

    /**
     * Results are delivered through the listener callbacks rather than here.
     */
    @Override
    public void onPostExecute(Void aVoid)
    {
        // no-op
    }

    @Override
    public void onRequestStarted()
    {
        //no-op
    }

    @Override
    public void onRequestSuccess(ContentResponse response)
    {
        // A response without pages is downgraded to a failure, so listeners never receive empty
        // content.
        if(response != null && response.getContent() != null && response.getContent().getPages() != null&& response.getContent().getPages().size() > 0)
        {
            if(listener != null) listener.onSuccess(response);
        }
        else
        {
            onRequestFailure(response);
        }
    }

    @Override
    public void onRequestFailure(ContentResponse response)
    {
        if(listener != null) listener.onFailure();
    }

    @Override
    public void onRequestCancelled()
    {
        // no-op
    }

    @Override
    public void onRequestEnded()
    {
        // no-op
    }

    public final void requestContent(String id, String category)
    {
        // Null or empty input is rejected before any network work. The failure is reported on the
        // background thread that runs doInBackground.
        if(id == null || id.isEmpty() || category == null || category.isEmpty())
        {
            onRequestFailure(null);
        }
        else
        {
            AlriZoApplication application;
            // The context must be the application or an AppCompatActivity; any other Context type
            // makes the cast below throw ClassCastException.
            if(contextRef.get() instanceof AlriZoApplication)
            {
                application = (AlriZoApplication) contextRef.get();
            }
            else
            {
                application = (AlriZoApplication) ((AppCompatActivity)contextRef.get()).getApplication();
            }

            String deeplinkUri = Urls.McAppUrl.Companion.get(Urls.McAppUrl.CONTENT_DETAIL);

            // The request carries the fixed "MyAlriZo" identifier, the content-detail URL, then
            // category and id, in that order.
            ContentRequest request = new ContentRequest("MyAlriZo",
                    deeplinkUri,
                    category,
                    id);

            // sourceId is passed through to DataHelper alongside the request.
            new DataHelper<>(contextRef.get(),
                    ContentResponse.class,
                    request,
                    this, sourceId).attemptRequest();
        }
    }

    public interface GetContentFromIdAndCategoryListener
    {
        void onSuccess(ContentResponse response);
        void onFailure();
    }
}
