/*
 * Shows a collapsible barcode section: a header with a chevron toggles a holder that contains a
 * detail label, the barcode image and a key label. setViewModel wires the toggle clicks and theme
 * tint, drops old bindings, then binds four BarcodeViewModel observables: detail text, a bitmap,
 * key text and a flag that sets the starting expanded state without an announcement. Square
 * bitmaps are scaled at once to a fixed side, while other bitmaps wait for layout to learn the
 * image width. The pending layout listener is kept in a field so a newer bitmap can cancel it.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.BarcodeViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A view for barcodes on the appointment detail.
 *
 */
public class BarcodeView extends FrameLayout implements SectionViewModelReceiver {

    ///
    // Private Vars
    ///

    private FrameLayout rootView;
    private TextView detailLabel;
    private ImageView barcodeImage;
    private TextView keyLabel;

    private TextView headerLabel;
    private ImageView chevronIcon;
    private LinearLayout holderLayout;
    /**
     * Holds the one pending width listener for a non-square barcode. It is cleared once it scales
     * the image or when a newer bitmap arrives, and the listener compares itself with it to detect
     * that it is stale.
     */
    private ViewTreeObserver.OnGlobalLayoutListener barcodeLayoutListener;

    ///
    // Initialization
    ///

    @Keep
    public BarcodeView(Context context) {
        super(context);
        initViews();
    }

    public BarcodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BarcodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The returned view is this FrameLayout, since inflating with a parent attaches the layout
        // to it.
        View root = View.inflate(getContext(), R.layout.wp_barcode_view, this);
        rootView =  root.findViewById(R.id.wp_barcode_root_view);
        detailLabel = root.findViewById(R.id.wp_barcode_detail_label);
        barcodeImage = root.findViewById(R.id.wp_barcode_image_view);
        keyLabel = root.findViewById(R.id.wp_barcode_key_label);

        headerLabel = root.findViewById(R.id.wp_barcode_header_label);
        chevronIcon = root.findViewById(R.id.wp_chevron_icon);
        holderLayout = root.findViewById(R.id.wp_barcode_holder);
    }

    /**
     * Runs on every matching setViewModel, so the chevron tint follows the current organization's
     * theme and the click listeners are set again on each bind.
     */
    private void setupListeners() {
        //setting dropdown arrow color
        IPETheme ipeTheme = ContextProvider.getThemeForCurrentOrganization();
        if (ipeTheme != null) {
            chevronIcon.setColorFilter(ipeTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // The header and the chevron share one toggle action.
        InstrumentationCallbacks.setOnClickListenerCalled(headerLabel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleToggleClick(BarcodeView.this);
            }
        });

        InstrumentationCallbacks.setOnClickListenerCalled(chevronIcon, new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleToggleClick(BarcodeView.this);
            }
        });
    }

    /**
     * Passes true when the holder is visible. setExpanded treats true as its hiding branch, so a
     * visible holder collapses and a hidden one shows, each with an accessibility announcement.
     */
    private void toggleSection() {
        setExpanded(holderLayout.getVisibility() == VISIBLE, true);
    }

    ///
    // Setting the view model
    ///

    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        if (!(viewModel instanceof BarcodeViewModel)) {
            return; // not the right view model type
        }
        // Runs only after the type check, so an unrelated model leaves the listeners and bindings
        // as they were.
        setupListeners();

        final BarcodeViewModel barcodeViewModel = (BarcodeViewModel) viewModel;
        // Drops the earlier model's bindings before rebinding, so a reused view stops updating
        // from it.
        PEBindingManager.removeBindingsFromObserver(this);
        barcodeViewModel.barcodeSection.bindAndFire(
                this,
                new IPEChangeEventListener<BarcodeView, DisplayText>() {
                    @Override
                    public void onChange(BarcodeView view, DisplayText oldText, DisplayText newText) {
                        // A null text is passed on as null rather than skipped, as is the key
                        // label binding below.
                        if (newText != null) {
                            TextViewUtil.setText(getDetailLabel(view), newText.resolveCharSequence(view.getContext()));
                        } else {
                            TextViewUtil.setText(getDetailLabel(view), null);
                        }
                    }
                }
        );

        // This observable supplies the barcode Bitmap shown in the image view.
        barcodeViewModel.locationName.bindAndFire(
                this,
                new IPEChangeEventListener<BarcodeView, Bitmap>() {
                    @Override
                    public void onChange(final BarcodeView view, Bitmap oldBarcode, final Bitmap barcode) {
                        // A non-square barcode may still be waiting for layout, so its listener is
                        // removed first; otherwise it could later overwrite this newer bitmap.
                        if (view.barcodeLayoutListener != null) {
                            getBarcodeImage(view).getViewTreeObserver().removeOnGlobalLayoutListener(view.barcodeLayoutListener);
                            view.barcodeLayoutListener = null;
                        }
                        if (barcode == null) {
                            getBarcodeImage(view).setVisibility(GONE);
                        } else {
                            getBarcodeImage(view).setVisibility(VISIBLE);

                            // Square bitmaps become a square whose side comes from the 2D side
                            // dimension. Adding 0.5 before the int cast rounds, so 120.4 px gives
                            // 120 and 120.6 px gives 121.
                            if (barcode.getHeight() == barcode.getWidth()) {
                                int sideLength = (int) (getResources().getDimension(R.dimen.wp_appointment_2dbarcodeside) + 0.5f);
                                // Scaling with filtering off uses nearest-neighbour sampling, so
                                // the bars keep hard edges instead of blurring.
                                getBarcodeImage(view).setImageBitmap(Bitmap.createScaledBitmap(barcode, sideLength, sideLength, false));
                            } else {
                                // The image is stretched to its parent, and its width, known only
                                // after layout, then sets the scaled width.
                                getBarcodeImage(view).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                // This listener removes itself once the image has a width, or when
                                // a newer barcode replaces it.
                                view.barcodeLayoutListener =
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                // A listener that is no longer the one stored in the
                                                // field has been superseded; it removes itself
                                                // without touching the image.
                                                if (view.barcodeLayoutListener != this) {
                                                    getBarcodeImage(view).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                    return;
                                                }
                                                int width = getBarcodeImage(view).getWidth();
                                                // A zero width means layout has not produced a size
                                                // yet, so the listener stays registered for the next
                                                // pass.
                                                if (width <= 0) {
                                                    return;
                                                }
                                                // Removed before scaling so it runs only once. For
                                                // example, a 300 px wide image and a 60.5 px height
                                                // dimension give a 300 by 61 bitmap.
                                                getBarcodeImage(view).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                view.barcodeLayoutListener = null;
                                                int height = (int) (getResources().getDimension(R.dimen.wp_appointment_1dbarcodeheight) + 0.5f);
                                                getBarcodeImage(view).setImageBitmap(Bitmap.createScaledBitmap(barcode, width, height, false));
                                            }
                                        };
                                getBarcodeImage(view).getViewTreeObserver().addOnGlobalLayoutListener(view.barcodeLayoutListener);
                            }
                        }
                    }
                }
        );

        barcodeViewModel.checkInTime.bindAndFire(
                this,
                new IPEChangeEventListener<BarcodeView, DisplayText>() {
                    @Override
                    public void onChange(BarcodeView view, DisplayText oldText, DisplayText newText) {
                        if (newText != null) {
                            TextViewUtil.setText(getKeyLabel(view), newText.resolveCharSequence(view.getContext()));
                        } else {
                            TextViewUtil.setText(getKeyLabel(view), null);
                        }
                    }
                }
        );

        barcodeViewModel.arrivalMonitoringEnabled.bindAndFire(
                this,
                new IPEChangeEventListener<BarcodeView, Boolean>() {
                    @Override
                    public void onChange(BarcodeView view, Boolean oldValue, Boolean newValue) {
                        // Sets the state from the flag with no announcement. true takes
                        // setExpanded's hiding branch, so an enabled flag starts the section
                        // collapsed.
                        applyExpanded(BarcodeView.this, newValue, false);
                    }
                }
        );
    }

    ///
    // SetExpanded
    ///

    private void setExpanded(boolean isExpanded, boolean shouldAnimate) {
        // true hides the holder, sets the chevron to 0 degrees and labels it collapsed; false
        // shows the holder, rotates the chevron 180 degrees and labels it expanded.
        if (isExpanded) {
            holderLayout.setVisibility(GONE);
            chevronIcon.setRotation(0);

            //modifying the content description for the button
            String collapsed = getResources().getString(R.string.wp_core_ax_section_collapsed);
            chevronIcon.setContentDescription(collapsed);
            // shouldAnimate only controls the spoken accessibility announcement; no animation runs
            // here.
            if(shouldAnimate) {
                announceForAccessibility(collapsed);
            }
        } else {
            holderLayout.setVisibility(VISIBLE);
            chevronIcon.setRotation(180);

            //modifying the content description for the button
            String expanded = getResources().getString(R.string.wp_core_ax_section_expanded);
            chevronIcon.setContentDescription(expanded);
            if(shouldAnimate) {
                announceForAccessibility(expanded);
            }
        }
    }

    ///
    // Package protected static accessors used by the listeners
    ///
    static TextView getDetailLabel(BarcodeView barcodeView) { return barcodeView.detailLabel; }
    /**
     * These static accessors let the anonymous listeners reach the widgets of the view that is
     * handed to them.
     */
    static ImageView getBarcodeImage(BarcodeView barcodeView) { return barcodeView.barcodeImage; }
    static TextView getKeyLabel(BarcodeView barcodeView) { return barcodeView.keyLabel; }

    /**
     * Used by the monitoring-flag binding; see setExpanded for which value hides the holder.
     */
    static void applyExpanded(BarcodeView barcodeView, boolean isExpanded, boolean shouldAnimate) {
        barcodeView.setExpanded(isExpanded, shouldAnimate);
    }
    /**
     * Shared by the header and chevron clicks; flips the section through toggleSection.
     */
    static void handleToggleClick(BarcodeView barcodeView) {
        barcodeView.toggleSection();
    }
}
