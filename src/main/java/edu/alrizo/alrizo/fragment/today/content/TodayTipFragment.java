/*
 * Shows a daily tip as a single infographic image, with its accessibility text taken from the
 * page's HTML content. The image loads through Glide. On tablets the request is built directly
 * with center-inside and rounded-corner transformations; on phones it goes through the inherited
 * loadImageWithListener helper. Each callback records its outcome in the shared imageLoaded and
 * imageFailed flags before calling onRequestEnded. The onRequestEnded override holds back the
 * inherited completion until one of those flags is set. onCreateView has to run before
 * bindContentViews, because binding uses the image view, cards and recycler view that it looks up.
 */
package edu.alrizo.alrizo.fragment.today.content;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.utility.HtmlUtils;
import edu.alrizo.alrizo.utility.Screen;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Relies on inherited state from TodayContentFragment: page, the view references, adapter, cells
 * and the imageLoaded, imageFailed, isDataLoaded and isDataFound flags.
 */
public class TodayTipFragment extends TodayContentFragment {

    /**
     * Assigned in onCreateView; it is both the Glide target for the infographic and the holder of
     * the accessibility description.
     */
    public ImageView infographicImageView;

    @Override
    public void bindContentViews() {

        // Binds the inherited content first; the success callbacks below call the parent binding a
        // second time once the image is in place.
        super.bindContentViews();

        // set content accessibility
        infographicImageView.setContentDescription(HtmlUtils.fromHtml(page.getContentElementForType("ACCESSIBILITYHTML")).toString());

        // Tablets build the Glide request here so they can apply CenterInside followed by rounded
        // corners on all four sides, with a 30 dp radius converted to pixels and a margin of 0;
        // the activity check avoids reading resources from a fragment that is no longer attached.
        if(getActivity() != null && getActivity().getResources().getBoolean(R.bool.isTablet)) {
            // Load image from URL
            Glide.with(infographicImageView.getContext())
                    .load(page.getImageUrlForType("INFOGRAPHIC"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Set before onRequestEnded so that the override below lets the
                            // request finish.
                            imageLoaded = true;
                            // The qualified super call reaches the parent binding from inside the
                            // anonymous listener, which skips this class's override and so does
                            // not start another image load.
                            TodayTipFragment.super.bindContentViews();
                            favoriteCard.setVisibility(View.VISIBLE);
                            shareCard.setVisibility(View.VISIBLE);
                            // Once the image shows, the recycler list is hidden and the save and
                            // share cards, which onCreateView hides while data is not loaded,
                            // become visible.
                            recyclerView.setVisibility(View.GONE);
                            onRequestEnded();
                            // Returning false lets Glide go on to set the drawable into the image
                            // view.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The tablet failure path only marks the image as failed so that the
                            // request can end; it reports no request failure.
                            imageFailed = true;
                            onRequestEnded();
                            return false;
                        }
                    })
                 .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterInside(), new RoundedCornersTransformation((int)Screen.pxFromDp(infographicImageView.getContext(), 30), 0, RoundedCornersTransformation.CornerType.ALL))))
                 .into(infographicImageView);
        } else {
            // Like the tablet path, both success and failure here call onRequestEnded().
            loadImageWithListener(infographicImageView, page.getImageUrlForType("INFOGRAPHIC"), new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imageLoaded = true;

                    TodayTipFragment.super.bindContentViews();

                    recyclerView.setVisibility(View.GONE);
                    favoriteCard.setVisibility(View.VISIBLE);
                    shareCard.setVisibility(View.VISIBLE);
                    onRequestEnded();

                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imageFailed = true;
                    // Reports the failure without an exception object, then ends the request.
                    onRequestFailure(null);
                    onRequestEnded();
                    return false;

                }
            });
        }
    }

    @Override
    public String getShareImageUrl() {
        return page.getImageUrl("INFOGRAPHIC");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_tip, container, false);

        // Bind Views
        infographicImageView = view.findViewById(R.id.fragment_today_tip_image_view);
        scrollView = view.findViewById(R.id.fragment_today_tip_scroll_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter field is not reset here, so a recreated view reuses the existing adapter and
        // its cells instead of building a new one.
        if (adapter == null) {
            adapter = new RecyclerViewAdapter<>(getActivity(), cells, isDataLoaded, isDataFound);
        }
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        favoriteCard = view.findViewById(R.id.fragment_today_tip_save_action_card);
        logoImageView = view.findViewById(R.id.fragment_today_tip_save_text_view);
        shareCard = view.findViewById(R.id.fragment_today_tip_share_action_card);
        headerImageView = view.findViewById(R.id.fragment_today_tip_share_text_view);
        closeCard = view.findViewById(R.id.fragment_today_tip_close_action_card);
        backgroundImageView = view.findViewById(R.id.fragment_today_tip_close_text_view);

        // Save and share stay hidden until data is loaded; the image success callbacks show them
        // again.
        if(!isDataLoaded) {
            favoriteCard.setVisibility(View.GONE);
            shareCard.setVisibility(View.GONE);
        }

        setupCloseButton();

        return view;
    }

    // only end the request once the image has either loaded or failed
    @Override
    public void onRequestEnded()
    {
        // Example: a phone-path success sets imageLoaded to true, so this check fails and the
        // parent's onRequestEnded runs; a call made before either callback has fired returns here
        // and does nothing.
        if ((!imageLoaded) && (!imageFailed)) {
            return;
        }
        super.onRequestEnded();
    }
}
