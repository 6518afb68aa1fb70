package com.brivitra.patientengagement.homepage.splashscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.utilities.ObjectUtils;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.HomePageDimens;
import com.brivitra.patientengagement.homepage.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Displays a list of all possible proxies from which the user can select one.
 */
public class ProxySplashScreenSelectionView extends FrameLayout {

    private IPEPerson selectedPerson;
    protected UserContext userContext;
    protected int layoutWidth;
    protected List itemHolders = new ArrayList();
    protected FrameLayout inflatedView;
    protected LinearLayout personListLayout;
    protected MyChartTextView titleLabel;
    protected MyChartTextView subtitleLabel;
    private ScrollView scrollView;
    private OnPersonSelectedListener listener;

    /**
     * Listener for when the user selects a person.
     */
    public interface OnPersonSelectedListener {
        void onPersonSelected(IPEPerson person, View view);
    }

    /**
     * Initializes a ProxySplashScreenSelectionView with a Context.
     * @param context The Context the view is running in, through which it can access theme, setting, resources, etc.
     */
    public ProxySplashScreenSelectionView(Context context) {
        super(context);
        this.initView();
    }

    /**
     * Initializes a ProxySplashScreenSelectionView with a Context and an AttributeSet.
     * @param context The Context the view is running in, through which it can access theme, setting, resources, etc.
     * @param attrs The attributes of the object, as an {@link AttributeSet} object.
     */
    public ProxySplashScreenSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    /**
     * Initializes a ProxySplashScreenSelectionView with a Context, an AttributeSet and an integer defining a default styles
     * to apply to the view.
     * @param context The Context the view is running in, through which it can access theme, setting, resources, etc.
     * @param attrs The attributes of the object, as an {@link AttributeSet} object.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style to apply to this view.
     */
    public ProxySplashScreenSelectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    /**
     * Associates the view with a {@link UserContext} object and a person selection
     * listener.
     *
     * @param userContext           The {@link UserContext} representing the user, as a proxy.
     * @param personSelectedListener An {@link OnPersonSelectedListener} object to subscribe
     */
    public void setUserContext(UserContext userContext, OnPersonSelectedListener personSelectedListener) {
        this.userContext = userContext;
        listener = personSelectedListener;
        layoutPersons();
    }

    /**
     * Sorts a list of {@link IPEPerson}s, putting the current user at the top
     *
     * @param userContext A reference to the {@link UserContext} for the current proxy user.
     *
     * @return A List of persons
     */
    public List sortPersonList(UserContext userContext) {
        List persons = userContext.getPersonList();
        if (persons != null) {
            // Sorts the list returned by the UserContext in place, so that list's order changes
            // too. The first person stays first and the rest go by nickname.
            persons.sort((Comparator<IPEPerson>) (p1, p2) -> comparePersons(persons, p1, p2));
        }

        return persons;
    }

    /**
     * Compares two persons so that they can be sorted. The person who is first in the list
     * will always appear first; all others will be ordered alphabetically.
     *
     * @param persons A list of all {@link IPEPerson}s that have access as proxies
     * @param p1  A {@link IPEPerson}, to be compared with p2
     * @param p2  A {@link IPEPerson}, to be compared with p1
     *
     * @return -1 if p1 is the first person in the list; 1 if p2 is;
     *      otherwise, delegates to an alphabetical sort
     */
    private int comparePersons(List persons, IPEPerson p1, IPEPerson p2) {
        // Compares the person objects by their identifiers. There should only be one person in the list
        // with the same identifier as the person in the first position
        if (Objects.equals(p1.getIdentifier(), ((IPEPerson) persons.get(0)).getIdentifier())) {
            return -1;
        }

        if (Objects.equals(p2.getIdentifier(), ((IPEPerson) persons.get(0)).getIdentifier())) {
            return 1;
        }

        String p1Nickname = p1.getNickname(getContext(), true),
                p2Nickname = p2.getNickname(getContext(), true);
        // Null nicknames count as empty strings, so people without a nickname sort before the
        // others.
        return ((String)ObjectUtils.firstNonNullOrDefault(p1Nickname, "")).compareToIgnoreCase((String)ObjectUtils.firstNonNullOrDefault(p2Nickname, ""));
    }

    /**
     * Adds a view that represents the given person to the selection view. Tapping on that view will select that person.
     * @param view The view to add
     * @param person The person who should be selected if the view is tapped
     */
    public void addPersonView(View view, final IPEPerson person) {
        PersonViewHolder holder = new PersonViewHolder(view);
        itemHolders.add(holder);
        holder.bind(person);
        // The label text doubles as the accessibility description, so bind must run first.
        view.setContentDescription(holder.label.getText());
    }

    /**
     * Selects the given person, showing the animation, firing the event, etc. Will not select a person who is not a
     * proxy in the User Context.
     * @param person The person to select.
     * @param view  The view that represents the person.
     */
    public void selectPerson(final IPEPerson person, View view) {
        // The check only runs when a person list exists. Without a UserContext, any person can be
        // selected.
        if(userContext != null && userContext.getPersonList() != null) {
            String identifier = person.getIdentifier();
            boolean found = false;
            for(IPEPerson p : userContext.getPersonList()) {
                if(p.getIdentifier().equals(identifier)) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                // The person has been removed from the current proxy list, so the user is told and
                // nothing is selected.
                Toast.makeText(getContext(), getContext().getString(R.string.wp_home_remote_proxies_lost_access_toast,person.getNickname()), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Only the first selection counts. Later taps are ignored, so the listener fires at most
        // once per view.
        if(selectedPerson == null) {
            selectedPerson = person;
            // A touch listener that always returns true eats every touch, which freezes scrolling
            // while the fade runs.
            scrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            //Fade out the other people
            for(Object holder : itemHolders) {
                ((PersonViewHolder)holder).fadeOut();
            }

            Animation titleFade = new AlphaAnimation(1f, 0f);
            titleFade.setDuration(250L);
            titleFade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE keeps the label's space, so the layout does not
                    // shift after the fade.
                    titleLabel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            titleLabel.startAnimation(titleFade);
            Animation subtitleFade = new AlphaAnimation(1f, 0f);
            subtitleFade.setDuration(250L);
            subtitleFade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    subtitleLabel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            subtitleLabel.startAnimation(subtitleFade);

            if(listener != null) {
                listener.onPersonSelected(person, view);
            }
        }

    }

    /**
     * Sets the top margin of the title label
     */
    public void setTitleTopMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)titleLabel.getLayoutParams();
        params.topMargin = margin;
        titleLabel.setLayoutParams(params);
    }

    private void initView() {
        FrameLayout view = (FrameLayout)LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.inflatedView = view;

        // The people can only be laid out once the width is known, so layoutPersons runs again
        // each time the measured width changes to a new nonzero value.
        final ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = getMeasuredWidth();
                // The width check stops repeat layouts, since layoutPersons adds views and so
                // triggers more global layout passes.
                if (width > 0 && width != layoutWidth) {
                    layoutWidth = width;
                    ProxySplashScreenSelectionView.this.layoutPersons();
                }
            }
        });
    }

    /**
     * Updates the title and subtitle of the view
     */
    public void updateTitles() {
        titleLabel.setText(R.string.wp_home_choose_someone_to_begin);
        IPEOrganization org = ContextProvider.get().getContext().getOrganization();
        String switchProfiles = org.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SWITCH_PATIENTS);
        // When the user has no patient record of their own, the organization's custom text is
        // replaced by the generic switch-accounts string.
        switchProfiles = userContext.getUser().getPatient() == null ? getContext().getString(R.string.wp_home_header_switch_accounts) : switchProfiles;
        String viewTitle = getContext().getString(R.string.wp_home_select_patient_subheader, switchProfiles);
        subtitleLabel.setText(viewTitle);
    }
    /**
     * Displays the person selection area, laying out the patient images on the screen
     */
    public void layoutPersons() {
        if(this.userContext != null) {

            // The views are looked up lazily, because setUserContext can call this before any
            // lookup has happened.
            if(this.titleLabel == null) {
                findViews();
            }

            // Nothing is laid out until the global layout listener has recorded a width.
            if (this.layoutWidth != 0) {

                updateTitles();

                int personCircleSize = HomePageDimens.getCompactImageHeight(getContext());
                int margin = HomePageDimens.getGeneralMargin(getContext());

                //Find the maximum number of columns that fits on the screen
                int number = (int) Math.floor(this.layoutWidth / personCircleSize);
                // Getting the person list throws if it is null, even though sortPersonList allows
                // a null list.
                number = (int) Math.min(number, userContext.getPersonList().size());
                boolean fits = false;
                int offset = 0;
                // Columns are removed until the gaps fit. Each gap is 3 margins and at least 6
                // margins must remain at the sides. For example, width 1000, circle 150 and margin
                // 16 with 6 columns leaves 100 px, then minus 240 gives a negative value, so it
                // tries 5. That leaves 250, minus 192 gives 58, which is less than 96, so it tries
                // 4. That leaves 400, minus 144 gives 256, so the offset is 128. With one column
                // the offset stays 0.
                while (!fits && number > 1) {
                    //Try to fit as many people as possible until we get to the min margin
                    int leftOver = layoutWidth - number * personCircleSize;
                    //Then take into account for padding
                    int paddingSpace = leftOver - 3*margin*(number-1);
                    if(paddingSpace >= margin*6) {
                        //Then split that between left and right side
                        offset = paddingSpace / 2;
                        if (offset >= 0) {
                            fits = true;
                            continue;
                        }
                    }
                    number--;
                }
                // The old holders are dropped before rebuilding, so fadeOut only reaches views
                // that are currently shown.
                itemHolders.clear();

                personListLayout.removeAllViews();
                RelativeLayout row = new RelativeLayout(getContext());
                row.setClipChildren(false);
                LinearLayoutCompat.LayoutParams rowParams = new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                personListLayout.addView(row, rowParams);
                int rowPosition = 0;

                List persons = sortPersonList(this.userContext);

                for (int i = 0; i < persons.size(); i++) {
                    final IPEPerson person = (IPEPerson)persons.get(i);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, null, false);
                    addPersonView(view, person);
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    InstrumentationCallbacks.setOnClickListenerCalled(view, new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            selectPerson(person, v);
                        }
                    });
                    AccessibilityUtil.setAccessibilityRole(view, AccessibilityUtil.Role.BUTTON);
                    // Each person sits at its column times the circle size, plus 3 margins per
                    // earlier column, plus the centering offset.
                    params.setMarginStart(rowPosition * personCircleSize + offset + rowPosition*3*margin);
                    row.addView(view, params);
                    rowPosition += 1;

                    // Once a row is full, a new row is started only if more people remain, so no
                    // empty trailing row is added.
                    if (rowPosition == number) {
                        if(i < persons.size() - 1) {
                            row = new RelativeLayout(getContext());
                            row.setClipChildren(false);
                            LinearLayout.LayoutParams nextRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            nextRowParams.topMargin = HomePageDimens.getGeneralMargin(getContext());
                            personListLayout.addView(row, nextRowParams);
                        }
                        rowPosition = 0;
                    }

                }
            }
        }

    }

    /**
     * Gets the view that represents the last of the labels that describe the select buttons
     */
    public View getLastTitleLabel() {
        return subtitleLabel;
    }

    /**
     * Holds all the views used to represent a single person
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {

        protected PersonImageView personImage;
        protected MyChartTextView label;

        public PersonViewHolder(View itemView) {
            super(itemView);
            this.personImage = (PersonImageView)itemView.findViewById(R.id.wp_person_image);
            this.label = (MyChartTextView)itemView.findViewById(R.id.wp_person_label);
        }

        public View getPersonImage() {
            return this.personImage;
        }

        /**
         * Displays the given person.
         */
        public void bind(IPEPerson person) {
            this.personImage.setPerson(person, HomePageDimens.getWelcomeHeight(this.personImage.getContext()));
            this.label.setText(person.getNickname(this.label.getContext(), true));
            this.label.setTextColor(person.getTextColor(this.label.getContext()));
        }

        /**
         * Removes the nickname label from view.
         */
        public void hideLabel() {
            this.label.setVisibility(GONE);
        }

        /**
         * Fades the person view out.
         */
        public void fadeOut() {
            Animation fadeAnimation = new AlphaAnimation(1f, 0f);
            fadeAnimation.setDuration(250L);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    itemView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            itemView.startAnimation(fadeAnimation);
        }

    }

    /**
     * This must run after initView inflates the layout. Otherwise every lookup returns null.
     */
    public void findViews() {
        titleLabel = (MyChartTextView)findViewById(R.id.wp_select_patient_label);
        subtitleLabel = (MyChartTextView)findViewById(R.id.wp_select_patient_sublabel);
        personListLayout = (LinearLayout)findViewById(R.id.wp_person_list);
        scrollView = (ScrollView) findViewById(R.id.wp_scroll_view);
    }
}
