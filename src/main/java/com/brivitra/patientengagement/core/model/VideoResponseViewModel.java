package com.brivitra.patientengagement.core.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.GeneratedVideoWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Retrieves, stores, and provides access to video response which is a link to
 * where the How to video resides.
 * This class is also responsible for logging video views and marking videos as
 * handled.
 */
public class VideoResponseViewModel extends ViewModel {
    /**
     * Replaced with a fresh instance whenever a different video is requested, so observers of an
     * earlier LiveData never see another video's response.
     */
    private MutableLiveData<VideoResponse> _videoResponse;

    /**
     * True when the last video link request ended with an error.
     */
    private boolean _videoLinkFailed;

    /**
     * Retrieves the url for where we find the help video associated with the screen the user is on.
     * If the organization does not support the HowToVideo feature, we will return
     * immediately and _videoResponse will not be set.
     *
     * @param userContext, the user context for the current user
     * @param videoName - name of the video we are retrieving
     */
    private void getVideoLink(@NonNull UserContext userContext, @NonNull String videoName) {
        if (userContext.getOrganization() != null &&
                userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
            WebService webService = VideoResponse.getWebService(userContext, videoName);
            webService.setCompleteListener(new OnWebServiceCompleteListener<VideoResponse>() {
                @Override
                public void onWebServiceComplete(VideoResponse response) {
                    // setValue must run on the main thread, so this assumes the web service
                    // delivers its callbacks there.
                    _videoResponse.setValue(response);
                }
            });
            // Observers receive null on failure, so they must treat a null response as "no video"
            // rather than waiting further.
            webService.setErrorListener((WebServiceFailedException exception) -> {
                //Set null so observers are not left waiting.
                _videoLinkFailed = true;
                _videoResponse.setValue(null);
            });
            webService.run();
        }
    }

    /**
     *
     * @param videoName - name of the video we are logging
     */
    public static void logVideoView(@NonNull String videoName) {
        IApplicationComponentAPI appComponentAPI = (IApplicationComponentAPI) ComponentAPIProvider
                .getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI.class);
        //Log the video if a user is logged in and if the organization supports the HowToVideos Feature
        if (appComponentAPI != null && appComponentAPI.getCurrentUserContext() != null) {
            UserContext userContext = appComponentAPI.getCurrentUserContext();
            if (userContext.getOrganization() != null &&
                    userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
                // The platform string "Android" is sent with every log request; the result is not
                // observed.
                WebService logVideoView = (WebService) GeneratedVideoWebServiceAPI.getApi()
                        .logVideoView(userContext, "Android", videoName);
                logVideoView.run();
            }
        }
    }

    /**
     *
     * @param videoName - name of the video whose handled we set
     */
    public static void setVideoHandled(@NonNull String videoName) {
        IApplicationComponentAPI appComponentAPI = (IApplicationComponentAPI) ComponentAPIProvider
                .getComponentAPIProvider().get(ComponentAPIKey.Application,
                        IApplicationComponentAPI.class);
        //Set the video as handled if a user is logged in and if
        // the organization supports the HowToVideos Feature
        if (appComponentAPI != null && appComponentAPI.getCurrentUserContext() != null) {
            UserContext userContext = appComponentAPI.getCurrentUserContext();
            if (userContext.getOrganization() != null && userContext.getOrganization()
                    .isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
                // Fire-and-forget: no complete or error listener is attached, so a failed request
                // is silently dropped.
                WebService setVideoHandled = (WebService) GeneratedVideoWebServiceAPI.getApi()
                        .setVideoHandled(userContext, "Android",
                                videoName);
                setVideoHandled.run();
            }
        }
    }

    /**
     *
     * @param userContext - the UserContext that we use to build the request.
     * @param videoName - name of the video we get.
     * @return Livedata which can be observed for the value as it will be set.
     */
    public LiveData<VideoResponse> loadVideoLink(@NonNull UserContext userContext,
                                                 @NonNull String videoName) {
        // A new request is made when nothing has been loaded yet, the last request failed, or the
        // loaded response is for another video name. While a request is still pending (value null), the same LiveData is
        // returned even if videoName differs, so the later name is not fetched.
        if (_videoResponse == null || _videoLinkFailed ||
                (_videoResponse.getValue() != null &&
                        !_videoResponse.getValue().getVideoName().equals(videoName))) {
            _videoResponse = new MutableLiveData<>();
            _videoLinkFailed = false;
            // When the feature is unavailable, no request runs and the returned LiveData never
            // receives a value.
            getVideoLink(userContext, videoName);
        }
        return _videoResponse;
    }
}
