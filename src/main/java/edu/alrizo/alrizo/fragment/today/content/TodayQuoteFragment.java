/*
 * Shows a quote as one infographic image with save, share and close cards, and defers the base
 * binding until that image arrives. bindContentViews takes a tablet path, which requests the image
 * through Glide with a center-inside and rounded-corner transform, or a phone path through the
 * inherited loadImageWithListener. On success, either path sets imageLoaded, runs the base
 * binding, hides the recycler list and shows the action cards. On failure it sets imageFailed. The
 * overridden onRequestEnded lets the base end-of-request handling run only after one of those two
 * flags is set.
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

public class TodayQuoteFragment extends TodayContentFragment {

    public ImageView imageView;

    @Override
    public void bindContentViews() {
        // The content description is set before the load starts, so the image carries it even if
        // loading fails.
        imageView.setContentDescription(HtmlUtils.fromHtml(page.getContentElementForType("ACCESSIBILITYHTML")).toString());

        // If the fragment has no activity, getActivity() is null, and the phone path below is
        // used.
        if (getActivity() != null && getActivity().getResources().getBoolean(R.bool.isTablet)) {
            Glide
                    .with(imageView.getContext())
                    .load(page.getImageUrlForType("INFOGRAPHIC"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e,
                                                    Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                            // On this path a failure only sets the flag and ends the request,
                            // while the phone path also calls onRequestFailure.
                            imageFailed = true;
                            onRequestEnded();
                            // Returning false lets Glide continue with its own failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource,
                                                       Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            imageLoaded = true;
                            // TodayQuoteFragment.super is needed to reach the parent's method from
                            // inside the anonymous listener. The base binding is held back until
                            // the image is ready.
                            TodayQuoteFragment.super.bindContentViews();

                            favoriteCard.setVisibility(View.VISIBLE);
                            shareCard.setVisibility(View.VISIBLE);

                            recyclerView.setVisibility(View.GONE);
                            onRequestEnded();
                            // Returning false lets Glide still place the drawable into imageView.
                            return false;
                        }
                    })
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterInside(),
                            new RoundedCornersTransformation((int) Screen.pxFromDp(imageView.getContext(), 30), 0, RoundedCornersTransformation.CornerType.ALL))))
                    .into(imageView);
        } else {
            loadImageWithListener(imageView, page.getImageUrlForType("INFOGRAPHIC"), new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e,
                                            Object model,
                                            Target<Drawable> target,
                                            boolean isFirstResource) {
                    imageFailed = true;
                    // The failure handler is told before the request is ended, so it runs even
                    // though imageFailed alone already lets onRequestEnded pass.
                    onRequestFailure(null);
                    onRequestEnded();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                               Target<Drawable> target,
                                               DataSource dataSource,
                                               boolean isFirstResource) {
                    imageLoaded = true;
                    TodayQuoteFragment.super.bindContentViews();

                    recyclerView.setVisibility(View.GONE);
                    favoriteCard.setVisibility(View.VISIBLE);
                    shareCard.setVisibility(View.VISIBLE);
                    onRequestEnded();
                    return false;
                }
            });
        }
    }

    @Override
    public String getShareImageUrl() {
        // The share image is looked up under the same INFOGRAPHIC key that is used for the
        // displayed image.
        return page.getImageUrl("INFOGRAPHIC");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_quote, container, false);

        imageView = view.findViewById(R.id.fragment_today_quote_image_view);

        scrollView = view.findViewById(R.id.fragment_today_quote_scroll_view);

        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter is created only on the first view creation and reused afterwards.
        if (adapter == null) {
            adapter = new RecyclerViewAdapter<>(getActivity(), cells, isDataLoaded, isDataFound);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        favoriteCard = view.findViewById(R.id.fragment_today_quote_save_action_card);
        logoImageView = view.findViewById(R.id.fragment_today_quote_save_text_view);

        shareCard = view.findViewById(R.id.fragment_today_quote_share_action_card);
        headerImageView = view.findViewById(R.id.fragment_today_quote_share_text_view);

        closeCard = view.findViewById(R.id.fragment_today_quote_close_action_card);
        backgroundImageView = view.findViewById(R.id.fragment_today_quote_close_text_view);

        // The cards stay hidden until data is loaded, and the image listeners make them visible
        // once the image is ready.
        if (!isDataLoaded) {
            favoriteCard.setVisibility(View.GONE);
            shareCard.setVisibility(View.GONE);
        }

        setupCloseButton();

        return view;
    }

    @Override
    public void onRequestEnded() {
        // Wait until the image has either loaded or failed
        if(!imageLoaded && !imageFailed) {
            // Calls made before the image outcome is known are dropped, not queued. The listeners
            // call this again after setting their flag, so the base handling still runs once the
            // image settles.
            return;
        }
        super.onRequestEnded();
    }
}
