/*
 * Sends page-view, event and user analytics requests and reports fragment lifecycle events to the
 * AppDynamics runtime. Each analytics request takes the session id from the cached application
 * object, plus the user id, the stored device id and the orientation, and goes to DataHelper
 * through sendRequestWithTag. onCreate caches the application object, which every log method
 * reads. onResume then logs a page view unless shouldUseDefaultLogPageView is cleared. Subclasses
 * name the page by overriding getAnalyticsPage.
 */
package edu.alrizo.alrizo.fragment.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.alrizo.AlriZoApplication;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.request.AnalyticsRequest;
import edu.alrizo.alrizo.model.request.AnalyticsRequest.AnalyticsType;
import edu.alrizo.alrizo.model.request.AnalyticsRequest.HitType;
import edu.alrizo.alrizo.model.request.AnalyticsUserRequest;
import edu.alrizo.alrizo.utility.UserPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BaseAnalyticsFragment extends Fragment
{
    protected AlriZoApplication alriZoApplication;
    protected String dataType;
    /**
     * Starts empty and getUserId returns it unchanged, so requests carry an empty user id until
     * something assigns this field.
     */
    protected String analyticsUserId = "";
    /**
     * While true, onResume sends the no-argument page view on each resume; clear it to stop that
     * automatic send.
     */
    protected boolean shouldUseDefaultLogPageView = true;

    /**
     * The request is built before the empty-page check, so alriZoApplication must already be
     * set by onCreate or this throws even when nothing would be sent.
     */
    public void logAnalyticsPageView()
    {
        AnalyticsRequest analyticsRequest = new AnalyticsRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.LOG_ANALYTICS_EVENT), AnalyticsType.PAGE_VIEW, getAnalyticsPage(), getAnalyticsPage(), alriZoApplication.getAnalyticsSessionId(), getUserId(), getDeviceId(), getOrientation(), AnalyticsRequest.SessionState.INPROGRESS);
        if (!getAnalyticsPage().isEmpty())
            sendRequest(analyticsRequest);
    }

    /**
     * Passes the page name once with an empty string beside it, plus a screenview hit type and the
     * caller's dimensions. Like the other overload, it needs alriZoApplication set and skips empty
     * page names.
     */
    public void logAnalyticsPageView(List<AnalyticsKeyValueIntString> carouselDimensions)
    {
        AnalyticsRequest analyticsRequest = new AnalyticsRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.LOG_ANALYTICS_EVENT), AnalyticsType.PAGE_VIEW, getAnalyticsPage(), "", alriZoApplication.getAnalyticsSessionId(), getUserId(), getDeviceId(), getOrientation(), AnalyticsRequest.SessionState.INPROGRESS, HitType.screenview, carouselDimensions, null);
        if (!getAnalyticsPage().isEmpty())
            sendRequest(analyticsRequest);
    }

    public final void sendRequest(@NonNull BaseRequest request)
    {
        sendRequestWithTag(request, "");
    }

    /**
     * Builds a fresh DataHelper per call with the current activity, which is null when the
     * fragment is detached. Any exception from construction or attemptRequest is printed and
     * dropped, so callers never learn that a send failed.
     */
    public final void sendRequestWithTag (@NonNull BaseRequest request, String tag)
    {
        try
        {
            new DataHelper<>(getActivity(), null, request, null, tag, getDeviceId()).attemptRequest();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Empty by default, which makes both page-view overloads send nothing; subclasses return their
     * page name here.
     */
    public String getAnalyticsPage()
    {
        return "";
    }

    public String getDeviceId()
    {
        try
        {
            // Uses the activity as the context and falls back to getContext; if reading
            // preferences throws, the method returns an empty string rather than null.
            return new UserPreferences(getActivity() != null ? getActivity() : getContext()).getPrefDeviceId();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    public String getOrientation()
    {
        return null;
    }

    public String getUTCDateTimeAsString()
    {
        // Locale.ENGLISH keeps the digits ASCII on any device locale. The pattern has milliseconds
        // but no zone suffix, so an instant of 14:05:09.007 UTC prints its time part as
        // 14:05:09.007.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = df.format(new Date());

        return utcTime;
    }

    public String getUserId()
    {
        return analyticsUserId;
    }

    /**
     * cd4 fills both the page slot and a later slot. ec fills the slot where the page views repeat
     * the page name. Unlike the page views, this sends even when cd4 is empty.
     */
    public void logAnalyticsEvent(String cd4, AnalyticsType eventType, String ec, HitType hitType, List<AnalyticsKeyValueIntString> customTrackedDimensions, List<AnalyticsKeyValueIntString> customUserDimensions, String ea, String el, String ev)
    {
        sendRequest(new AnalyticsRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.LOG_ANALYTICS_EVENT), eventType, cd4, ec, alriZoApplication.getAnalyticsSessionId(), getUserId(), getDeviceId(), getOrientation(), AnalyticsRequest.SessionState.INPROGRESS, cd4, hitType, ea, el, ev, "", new ArrayList<>(), customTrackedDimensions, customUserDimensions));
    }

    public void logAnalyticsUser(String ec, String ea, String el)
    {
        // el is not part of the request; it travels only as the DataHelper tag.
        sendRequestWithTag(new AnalyticsUserRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.LOG_ANALYTICS_USER), getUserId(), ec, ea), el);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With no activity attached, alriZoApplication stays null and every later log call
        // would throw.
        if (getActivity() != null)
            alriZoApplication = (AlriZoApplication) getActivity().getApplication();
    }

    @Override
    public void onPause()
    {
        // Each lifecycle override reports to the AppDynamics runtime before calling super.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        if (shouldUseDefaultLogPageView)
            logAnalyticsPageView();
    }

    @Override
    public void onStart()
    {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
