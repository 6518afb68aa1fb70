/*
 * Shows a card banner with a header, body text, an icon and an optional action button, all driven
 * by observables on a BannerViewModel. Both receiver interfaces end in the same binding routine:
 * the banner-listener overload only checks the type and forwards to the cell overload. That
 * routine first drops the bindings this view holds, then binds one listener per observable, each
 * writing a single widget property. Tapping the action button calls refresh on the model it was
 * bound to.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.BannerViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A view that shows an important text along with an action
 * to take on the view model.
 *
 */
public class BannerView extends ConstraintLayout implements DetailViewModelReceiver, SectionViewModelReceiver {

    /**
     * Holds the banner's background color; the outer ConstraintLayout itself is never recolored
     * here.
     */
    private CardView cardView;
    private TextView headerView;
    private TextView contentLabel;
    private ImageView iconView;
    /**
     * Its visibility, click handler, label and both colors come from separate observables, so its
     * final look depends on several bindings together.
     */
    private Button actionButton;

    ///
    // Initialization
    ///

    @Keep
    public BannerView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating into this attaches the layout as children of the ConstraintLayout, so the
        // findViewById calls on this find them.
        View.inflate(getContext(), R.layout.wp_banner_view, this);
        this.cardView = findViewById(R.id.wp_banner_card_view);
        this.headerView = findViewById(R.id.wp_banner_header);
        this.contentLabel = findViewById(R.id.wp_banner_content_label);
        this.iconView = findViewById(R.id.wp_banner_icon);
        this.actionButton = findViewById(R.id.wp_banner_action_button);
    }

    ///
    // Setting the view
    ///

    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        if (!(viewModel instanceof BannerViewModel)) {
            return; // not the right view model
        }

        // The banner model is both a listener and a cell model, so this cast lets the listener
        // path reuse the cell binding below.
        BannerViewModel bannerVM = (BannerViewModel) viewModel;
        setViewModel((AppointmentCellViewModel) bannerVM);
    }

    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        if (!(viewModel instanceof BannerViewModel)) {
            return; // not the right view model
        }

        final BannerViewModel bannerVM = (BannerViewModel) viewModel;
        // Clears bindings from an earlier view model before any new binding, so a reused banner
        // stops reacting to the old model's changes.
        PEBindingManager.removeBindingsFromObserver(this);
        bannerVM.titleObservable.bindAndFire(
                this,
                new IPEChangeEventListener<BannerView, DisplayText>() {
                    @Override
                    public void onChange(BannerView bannerView, DisplayText oldText, DisplayText newText) {
                        // A null title is passed on to TextViewUtil as null text, unlike the color
                        // and icon bindings below, which skip null values.
                        TextViewUtil.setText(bannerView.headerView, newText == null ? null : newText.resolveCharSequence(bannerView.getContext()));
                    }
                }
        );

        bannerVM.subtitleObservable.bindAndFire(
                this,
                new IPEChangeEventListener<BannerView, DisplayText>() {
                    @Override
                    public void onChange(BannerView bannerView, DisplayText oldText, DisplayText newText) {
                        TextViewUtil.setText(bannerView.contentLabel, newText == null ? null : newText.resolveCharSequence(bannerView.getContext()));
                    }
                }
        );

        bannerVM.visibleObservable.bindAndFire(
                this,
                new IPEChangeEventListener<BannerView, Boolean>() {
                    @Override
                    public void onChange(BannerView oldView, Boolean oldValue, Boolean newValue) {
                        // A null flag counts as hidden. The click listener is attached again each
                        // time the flag turns true and captures bannerVM, so taps refresh the
                        // model from this bind.
                        if (newValue != null && newValue) {
                            actionButton.setVisibility(VISIBLE);
                            InstrumentationCallbacks.setOnClickListenerCalled(actionButton, new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    bannerVM.refresh();
                                }
                            });
                        } else {
                            actionButton.setVisibility(GONE);
                        }
                    }
                }
        );

        bannerVM.detailObservable.bindAndFire(
                this,
                new IPEChangeEventListener<BannerView, DisplayText>() {
                    @Override
                    public void onChange(BannerView bannerView, DisplayText oldText, DisplayText newText) {
                        // A null detail keeps the previous button label, which on a reused view
                        // can be the label of an earlier model.
                        if (newText != null) {
                            actionButton.setText(newText.resolveCharSequence(bannerView.getContext()));
                        }
                    }
                }
        );

        bannerVM.actionButtonBackgroundColor.bindAndFire(
                this,
                new IPEChangeEventListener<BannerView, Integer>() {
                    @Override
                    public void onChange(BannerView bannerView, Integer oldColor, Integer newColor) {
                        // Null colors are skipped, so the button keeps its last background; every
                        // Integer binding below follows the same rule.
                        if (newColor != null) {
                            actionButton.setBackgroundColor(newColor);
                        }
                    }
                }
        );

        bannerVM.actionButtonTextColor.bindAndFire(
                this,
                new IPEChangeEventListener<BannerView, Integer>() {
                    @Override
                    public void onChange(BannerView bannerView, Integer oldColor, Integer newColor) {
                        if (newColor != null) {
                            actionButton.setTextColor(newColor);
                        }
                    }
                }
        );

        bannerVM.iconObservable.bindAndFire(
                this,
                new IPEChangeEventListener<BannerView, Integer>() {
                    @Override
                    public void onChange(BannerView bannerView, Integer oldIcon, Integer newIcon) {
                        if (newIcon != null) {
                            // The value is used as a drawable resource id.
                            iconView.setImageResource(newIcon);
                        }
                    }
                }
        );

        bannerVM.accentColorObservable.bindAndFire(
                this,
                new IPEChangeEventListener<BannerView, Integer>() {
                    @Override
                    public void onChange(BannerView bannerView, Integer oldIcon, Integer newIcon) {
                        if (newIcon != null) {
                            // The accent color tints only the icon, through a color filter, not
                            // the card.
                            iconView.setColorFilter(newIcon);
                        }
                    }
                }
        );

        bannerVM.backgroundColorObservable.bindAndFire(
                this,
                new IPEChangeEventListener<BannerView, Integer>() {
                    @Override
                    public void onChange(BannerView bannerView, Integer oldColor, Integer newColor) {
                        if (newColor != null) {
                            // Colors the card, not this layout.
                            cardView.setBackgroundColor(newColor);
                        }
                    }
                }
        );

        bannerVM.textColorObservable.bindAndFire(
                this,
                new IPEChangeEventListener<BannerView, Integer>() {
                    @Override
                    public void onChange(BannerView bannerView, Integer oldColor, Integer newColor) {
                        if (newColor != null) {
                            // Only the header takes this text color; the content label and the
                            // action button keep their own.
                            headerView.setTextColor(newColor);
                        }
                    }
                }
        );
    }

}
