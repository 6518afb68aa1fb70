/*
 * A LinearLayout that shows up to three action buttons for a feed item and sends their clicks to a
 * MenuLaunchHandler. On its first call, bind looks up the child buttons. It then shows each of the
 * primary, secondary and tertiary buttons only if that action exists and has a non-blank URI.
 * Otherwise it hides the button and clears its listener, and it hides the whole control when no
 * button is shown. Each click goes to handleAction, which reports the action to the handler stored
 * by the latest bind. It then either launches the URI or wraps it in one of the nested IMenuItem
 * classes and passes that to launchMenuItem.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomeImageUtils;
import com.brivitra.patientengagement.homepage.MenuLaunchHandler;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;

/**
 * Feed Action Buttons Control.  Controls the Action Buttons for the Feed.  Each view holder may call this for theirselves.
 */
public class FeedActionButtonsControl extends LinearLayout {

    /**
     * The button and divider fields stay null until bindViews runs on the first bind.
     */
    private CoreButton primaryButton;
    private CoreButton secondaryButton;
    private CoreButton tertiaryButton;
    private View divider;
    /**
     * Set on every bind and read only when a button is clicked, so clicks always use the handler
     * from the most recent bind.
     */
    private MenuLaunchHandler actionHandler;

    public FeedActionButtonsControl(Context context) {
        super(context);
    }

    public FeedActionButtonsControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedActionButtonsControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the child views with these ids to be inflated already, which is why bind calls it
     * rather than the constructors. The tertiary button gets no priority here.
     */
    private void bindViews() {
        primaryButton = findViewById(R.id.wp_feed_primary_button);
        primaryButton.setPriority(ButtonPriority.PRIMARY);
        secondaryButton = findViewById(R.id.wp_feed_secondary_button);
        secondaryButton.setPriority(ButtonPriority.SECONDARY);
        tertiaryButton = findViewById(R.id.wp_feed_tertiary_button);
        divider = findViewById(R.id.wp_divider);
    }

    /**
     * Returns null if bind has not yet run.
     */
    public CoreButton getPrimaryButton() {
        return primaryButton;
    }

    public CoreButton getSecondaryButton() {
        return secondaryButton;
    }

    /**
     * Bind Items
     * @param actions ActionSource instance to bind.  See FeedItem
     * @param referrer Referrer ID
     * @param peUser PE User logged in
     * @param actionHandler MenuLaunchHandler for use by the Controls for you.
     *                      All action clicks will call the onFeedAction() method for you to track later
     * @param source ActionSource from which the Actions come.  FeedItem instance should be located inside object
     */
    public void bind(final ActionSource actions, final String referrer, final IPEPerson peUser, final MenuLaunchHandler actionHandler, final ActionSource source, final boolean isDurable){

        // A null primary button means the child views have not been looked up yet.
        if(primaryButton == null){
            bindViews();
        }

        // Set Button Priority
        primaryButton.setPriority(ButtonPriority.PRIMARY);
        secondaryButton.setPriority(ButtonPriority.SECONDARY);

        // Stored before the listeners are set, because every listener below goes through
        // handleAction, which reads this field.
        this.actionHandler = actionHandler;
        boolean anyButtonsVisible = false;
        // Both a non-null action and a URI that is not null or whitespace are needed. An action
        // whose URI is "  " hides the button just as a missing action does.
        if (actions.getPrimaryAction() != null && !StringUtils.isNullOrWhiteSpace(actions.getPrimaryAction().getUri())) {
            setVisibility(VISIBLE);
            anyButtonsVisible = true;
            primaryButton.setVisibility(VISIBLE);
            primaryButton.setText(actions.getPrimaryAction().getDisplayText());

            // The listener reads actions.getPrimaryAction() again at click time, and reports the
            // click against source rather than actions.
            InstrumentationCallbacks.setOnClickListenerCalled(primaryButton, new OnClickListener() {
                @Override public void onClick(View v) {
                    handleAction(source, actions.getPrimaryAction(), peUser, referrer);
                }
            });
        } else {
            // Hiding the button and removing its listener stops a reused control from keeping an
            // earlier bind's click behavior.
            primaryButton.setVisibility(GONE);
            InstrumentationCallbacks.setOnClickListenerCalled(primaryButton, null);
        }

        if (actions.getSecondaryAction() != null && !StringUtils.isNullOrWhiteSpace(actions.getSecondaryAction().getUri())) {

            secondaryButton.setVisibility(VISIBLE);
            secondaryButton.setText(actions.getSecondaryAction().getDisplayText());

            InstrumentationCallbacks.setOnClickListenerCalled(secondaryButton, new OnClickListener() {
                @Override public void onClick(View v) {
                    handleAction(source, actions.getSecondaryAction(), peUser, referrer);
                }
            });
            anyButtonsVisible = true;
        } else {
            secondaryButton.setVisibility(GONE);
            InstrumentationCallbacks.setOnClickListenerCalled(secondaryButton, null);
        }

        if (actions.getTertiaryAction() != null && !StringUtils.isNullOrWhiteSpace(actions.getTertiaryAction().getUri())) {

            // The divider is shown and hidden together with the tertiary button.
            divider.setVisibility(VISIBLE);
            tertiaryButton.setVisibility(VISIBLE);

            // The branded tint colour comes from the current session's organization theme and is
            // used for both the tertiary button's text and its icon.
            IPETheme org = ContextProvider.get().getContext().getOrganization().getTheme();
            final int brandedColor = org.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);

            tertiaryButton.setText(actions.getTertiaryAction().getDisplayText());
            tertiaryButton.setTextColorOverride(brandedColor);

            // The icon is looked up by the action's icon key. When there is none, the icon is
            // cleared below so a reused button does not keep an earlier icon.
            IImageDataSource icon = HomeImageUtils.getMenuImage(getContext(), actions.getTertiaryAction().getIconKey());
            if (icon != null) {

                // The processor tints the loaded bitmap in place with the branded colour and
                // returns that same drawable.
                tertiaryButton.setIcon(icon, false, new ImageLoaderImageView.IImageProcessor() {
                    @Override
                    public Drawable processImage(BitmapDrawable image) {
                        UiUtil.colorifyDrawable(image, brandedColor);
                        return image;
                    }
                });
            } else {
                tertiaryButton.setIcon(null, false, null);
            }

            InstrumentationCallbacks.setOnClickListenerCalled(tertiaryButton, new OnClickListener() {
                @Override public void onClick(View v) {
                    handleAction(source, actions.getTertiaryAction(), peUser, referrer);
                }
            });

            anyButtonsVisible = true;
        } else {
            divider.setVisibility(GONE);
            tertiaryButton.setVisibility(GONE);
            InstrumentationCallbacks.setOnClickListenerCalled(tertiaryButton, null);
        }

        // Sets the control's final visibility. For example, if all three actions are null or have
        // blank URIs, the whole control is GONE.
        setVisibility(anyButtonsVisible ? VISIBLE : GONE);
    }

    /**
     * Handle any action taken by the user on a user feed item
     * @param actionSource ActionSource holding the Actions.  See FeedItem
     * @param action Action that the user has taken
     */
    private void handleAction(ActionSource actionSource, Action action, IPEPerson peUser, String referrer) {

        // Every click is reported first, whatever its type, including types that the switch below
        // does not handle.
        actionHandler.onFeedAction(actionSource, action);

        // FDI and REDIRECT launch the URI directly. The three post types are wrapped in a
        // PostAction. Patient switch and reload go through empty marker items. Any other type is
        // only reported.
        switch (action.getType()) {
            case FDI:
            case REDIRECT:
                actionHandler.launchUri(getContext(), peUser, action.getUri(), referrer);
                break;
            case SOFT_POST:
            case HARD_POST:
            case INVISIBLE_POST:

                // The action source goes into the PostAction so whoever receives it can get the
                // FeedItem back through getFeedItem.
                actionHandler.launchMenuItem(getContext(), peUser, new PostAction(actionSource, action.getUri(), action.getType()));
                break;
            case PATIENT_SWITCH:
                actionHandler.launchMenuItem(getContext(), peUser, new PatientSwitchAction());
                break;
            case RELOAD:
                actionHandler.launchMenuItem(getContext(), peUser, new ReloadAction());
                break;
            default:
                break;
        }
    }

    /**
     * Interface to identify items which can act as a source for a FeedAction performed by a user.
     */
    public interface ActionSource {
        /**
         * Each getter may return null, and bind treats a null action as a hidden button.
         */
        Action getPrimaryAction();
        Action getSecondaryAction();
        Action getTertiaryAction();
    }

    /**
     * Post Action
     */
    public static class PostAction implements IMenuItem {

        /**
         * Holds the three values given to the constructor; only the URI, the type and the source
         * are exposed.
         */
        private ActionSource source;
        private String uri;
        private Action.ActionUriType actionType;

        public PostAction(ActionSource source, String uri, Action.ActionUriType actionType) {
            this.source = source;
            this.uri = uri;
            this.actionType = actionType;
        }

        /**
         * The id, display text and icon are all null; the URI and the action type carry the data.
         */
        @Override
        public String getId() {
            return null;
        }

        @Override
        public CharSequence getDisplayText() {
            return null;
        }

        @Nullable
        @Override
        public String[] getSynonyms() {
            // Returns an empty array rather than null.
            return new String[0];
        }

        @Override
        public IImageDataSource getIcon(Context context) {
            return null;
        }

        @Override
        public String getLaunchUri() {
            return uri;
        }

        public Action.ActionUriType getActionType() {
            return actionType;
        }

        /**
         * Returns null when the source is some ActionSource other than a FeedItem.
         */
        public FeedItem getFeedItem() {
            return source instanceof FeedItem ? (FeedItem) source : null;
        }
    }

    /**
     * Reload Action
     */
    public static class ReloadAction implements IMenuItem {

        /**
         * Carries no data; it differs from other menu items only by its class.
         */
        @Override
        public String getId() {
            return null;
        }

        @Override
        public CharSequence getDisplayText() {
            return null;
        }

        @Nullable
        @Override
        public String[] getSynonyms() {
            return new String[0];
        }

        @Override
        public IImageDataSource getIcon(Context context) {
            return null;
        }

        @Override
        public String getLaunchUri() {
            // Has no launch URI, unlike PostAction.
            return null;
        }

    }

    /**
     * Patient Switch Action
     */
    public static class PatientSwitchAction implements IMenuItem {

        /**
         * Like ReloadAction, it carries no data and differs from other menu items only by its
         * class.
         */
        @Override
        public String getId() {
            return null;
        }

        @Override
        public CharSequence getDisplayText() {
            return null;
        }

        @Nullable
        @Override
        public String[] getSynonyms() {
            return new String[0];
        }

        @Override
        public IImageDataSource getIcon(Context context) {
            return null;
        }

        @Override
        public String getLaunchUri() {
            // Returns null, so no URI is launched from this item.
            return null;
        }

    }
}
