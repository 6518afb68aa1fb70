package edu.alrizo.alrizo.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.CollapsibleActionView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.preference.R;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

public class CustomSearchView extends LinearLayoutCompat implements CollapsibleActionView {

    public final Rect textBounds = new Rect();
    public final Rect touchBounds = new Rect();
    public final int[] anchorLocation = new int[2];
    public final int[] parentLocation = new int[2];
    public final View submitLayout;
    public final View editFrame;
    public final View editLayout;
    public final ImageView searchButton;
    public final ImageView submitButton;
    public final ImageView closeButton;
    public final ImageView searchIcon;
    public final LinearLayout searchBar;
    public final CustomSearchAutoComplete autoCompleteView;
    public final CharSequence defaultQueryHint;
    public final Runnable updateStateRunnable;
    public OnQueryTextListener queryTextListener;
    public boolean expanded;
    public boolean iconifiedByDefault;
    public boolean iconified;
    public OnCloseListener closeListener;
    public View.OnFocusChangeListener focusChangeListener;
    public View.OnClickListener searchClickListener;
    public CharSequence userQuery;
    public boolean submitEnabled;
    public int maxWidth;
    public boolean clearingFocus;
    public CharSequence queryHint;
    public CharSequence lastQuery;
    public int savedImeOptions;
    public UpdatableTouchDelegate touchDelegate;

    /**
     * Initialize an empty CustomSearchView.
     * @param context
     */
    public CustomSearchView(Context context) {
        this(context, null);
    }

    /**
     * Initialize an empty CustomSearchView.
     * @param context
     * @param attrs
     */
    public CustomSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.searchViewStyle);
    }

    /**
     * Create a customized instance of CustomSearchView.
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        updateStateRunnable = () -> updateFocusState();

        setSaveEnabled(true);

        TypedArray arr = context.obtainStyledAttributes(attrs, com.alrizo.patient.R.styleable.CustomSearchView, 0,
                com.alrizo.patient.R.style.CustomSearchViewStyle);
        // Falls back to the bundled custom_search_view layout when the style names none; the ids
        // looked up below must exist in whichever layout is inflated.
        int layoutResId = arr.getResourceId(com.alrizo.patient.R.styleable.CustomSearchView_layout, com.alrizo.patient.R.layout.custom_search_view);
        LayoutInflater.from(context).inflate(layoutResId, this, true);

        searchBar = findViewById(com.alrizo.patient.R.id.custom_search_bar);
        autoCompleteView = findViewById(com.alrizo.patient.R.id.custom_search_autocomplete_view);
        // Back-reference so the auto-complete view can reach this search view.
        autoCompleteView.setSearchView(this);

        editFrame = findViewById(com.alrizo.patient.R.id.custom_search_edit_frame);
        editLayout = findViewById(com.alrizo.patient.R.id.custom_search_edit_layout);
        submitLayout = findViewById(com.alrizo.patient.R.id.custom_search_submit_layout);
        searchButton = findViewById(com.alrizo.patient.R.id.custom_search_button);
        submitButton = findViewById(com.alrizo.patient.R.id.custom_search_submit_button);
        closeButton = findViewById(com.alrizo.patient.R.id.custom_search_close_button);
        searchIcon = findViewById(com.alrizo.patient.R.id.custom_search_icon);

        ViewCompat.setBackground(submitLayout, arr.getDrawable(com.alrizo.patient.R.styleable.CustomSearchView_submitBackground));

        searchButton.setImageDrawable(arr.getDrawable(com.alrizo.patient.R.styleable.CustomSearchView_searchIcon));
        submitButton.setImageDrawable(arr.getDrawable(com.alrizo.patient.R.styleable.CustomSearchView_submitIcon));
        closeButton.setImageDrawable(arr.getDrawable(com.alrizo.patient.R.styleable.CustomSearchView_closeIcon));
        searchIcon.setImageDrawable(arr.getDrawable(com.alrizo.patient.R.styleable.CustomSearchView_searchIcon));
        defaultQueryHint = arr.getText(com.alrizo.patient.R.styleable.CustomSearchView_defaultQueryHint);
        queryHint = arr.getText(com.alrizo.patient.R.styleable.CustomSearchView_queryHint);

        TooltipCompat.setTooltipText(searchButton,
                getResources().getString(com.alrizo.patient.R.string.searchview_description_search));

        // Runs setIconifiedState, which reads the auto-complete text and buttons, so it must come
        // after every findViewById above.
        setIconifiedByDefault(arr.getBoolean(com.alrizo.patient.R.styleable.CustomSearchView_iconifiedByDefault, true));
        if (arr.hasValue(com.alrizo.patient.R.styleable.CustomSearchView_canCollapse)) {
            canCollapse(arr.getBoolean(com.alrizo.patient.R.styleable.CustomSearchView_canCollapse, false));
        }
        setFocusable(arr.getBoolean(com.alrizo.patient.R.styleable.CustomSearchView_android_focusable, true));
        // -1 marks an unset max width and becomes Integer.MAX_VALUE, so onMeasure clamps to the
        // spec size, or takes the preferred width when the spec is unspecified.
        int maxWidth = arr.getDimensionPixelSize(com.alrizo.patient.R.styleable.CustomSearchView_android_maxWidth, -1);
        setMaxWidth(maxWidth == -1 ? Integer.MAX_VALUE : maxWidth);

        // -1 means the attribute is absent; the view then keeps its own IME options and input
        // type.
        int imeOptions = arr.getInt(com.alrizo.patient.R.styleable.CustomSearchView_android_imeOptions, -1);
        if (imeOptions != -1) {
            setImeOptions(imeOptions);
        }
        int inputType = arr.getInt(com.alrizo.patient.R.styleable.CustomSearchView_android_inputType, -1);
        if (inputType != -1) {
            setInputType(inputType);
        }

        // Click listeners go through InstrumentationCallbacks so the monitoring agent records the
        // taps.
        InstrumentationCallbacks.setOnClickListenerCalled(searchButton, (view) -> onSearchIconClick(view));
        InstrumentationCallbacks.setOnClickListenerCalled(closeButton, (view) -> onCloseClick(view));
        InstrumentationCallbacks.setOnClickListenerCalled(submitButton, (view) -> onSubmitClick(view));

        autoCompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every text edit, including setText calls made by this class.
                notifyQueryChanged(CustomSearchView.this, s);
            }
        });

        autoCompleteView.setOnEditorActionListener((textView, actionId, keyEvent) -> onEditorAction(textView, actionId, keyEvent));
        autoCompleteView.setOnItemClickListener((adapterView, view, i, l) -> onItemClick(adapterView, view, i, l));
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(autoCompleteView, (view, b) -> onFocusChange(view, b));

        // The TypedArray is recycled only after every attribute has been read; reading it
        // afterwards is invalid.
        arr.recycle();

        // Repeats the state setup now that the listeners and hints are in place.
        setIconifiedState(iconifiedByDefault);
        updateQueryHint();
    }

    /**
     * Sets a string as the query.
     * @param query
     */
    private void setQuery(CharSequence query) {
        autoCompleteView.setText(query);
        // Puts the cursor at the end of the text; an empty or null query gives position 0.
        autoCompleteView.setSelection(TextUtils.isEmpty(query) ? 0 : query.length());
    }

    /**
     * Sets a string as the query and optionally submits it.
     * @param query
     * @param submit
     */
    public void setQuery(CharSequence query, boolean submit) {
        autoCompleteView.setText(query);

        // A null query still clears the text but leaves the cursor and userQuery unchanged.
        if (query != null) {
            autoCompleteView.setSelection(autoCompleteView.length());
            userQuery = query;
        }

        // Submitting is skipped for empty text; submitQuery also ignores text that is only
        // whitespace.
        if (submit && !TextUtils.isEmpty(query)) {
            submitQuery();
        }
    }

    /**
     * Returns true if the search query can be submitted from this widget.
     * @return true if the query can be submitted.
     */
    private boolean isSubmitAllowed() {
        return submitEnabled && !isIconified();
    }

    /**
     * Collapses the search view or clears the query, depending on the current state.
     */
    private void clearOrCollapse() {
        // With text present the first tap only clears it and keeps the keyboard; collapsing
        // happens only when the text is already empty and the view collapses by default.
        if (autoCompleteView != null) {
            if (!TextUtils.isEmpty(autoCompleteView.getText())) {
                autoCompleteView.setText("");
                autoCompleteView.requestFocus();
                autoCompleteView.setImeVisibility(true);
            } else if (iconifiedByDefault) {
                // A listener returning true keeps the view expanded and focused.
                if (closeListener == null || !closeListener.onClose()) {
                    clearFocus();
                    setIconifiedState(true);
                }
            }
        }
    }

    /**
     * Handles the selection of an auto-complete suggestion.
     * @param position
     * @param flags
     * @param query
     * @return always true.
     */
    private boolean onSuggestionSelected(int position, int flags, String query) {
        if (autoCompleteView != null) {
            autoCompleteView.setImeVisibility(false);
        }
        return true;
    }

    /**
     * Expands the search view.
     */
    private void expandSearch() {
        setIconifiedState(false);

        if (autoCompleteView != null) {
            autoCompleteView.requestFocus();
            autoCompleteView.setImeVisibility(true);

            // The search click listener is told after the view has expanded and requested focus.
            if (searchClickListener != null) {
                searchClickListener.onClick(this);
            }
        }
    }

    /**
     * Submits the search query.
     */
    private void submitQuery() {
        if (autoCompleteView != null) {
            CharSequence query = autoCompleteView.getText();
            // Whitespace-only text is not submitted.
            if (query != null && TextUtils.getTrimmedLength(query) > 0) {
                // The keyboard is hidden unless the listener returns true to say it handled the
                // submit.
                if (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query.toString())) {
                    autoCompleteView.setImeVisibility(false);
                }
            }
        }
    }

    /**
     * Static method used by inner classes to notify the outer class the query value has changed.
     * @param searchView
     * @param newQuery
     */
    public static void notifyQueryChanged(CustomSearchView searchView, CharSequence newQuery) {
        searchView.onQueryChanged(newQuery);
    }

    /**
     * Handles changes to the query value.
     * @param newQueryText
     */
    private void onQueryChanged(CharSequence newQueryText) {
        if (autoCompleteView == null) {
            return;
        }

        // Takes the text from the view itself, not the callback argument, so the button state
        // matches what is shown.
        userQuery = autoCompleteView.getText();
        boolean hasText = !TextUtils.isEmpty(userQuery);
        updateSubmitButton(hasText);
        updateCloseButton();
        updateSubmitArea();

        // Duplicate notifications are suppressed: the listener hears only text that differs from
        // the last value seen.
        if (queryTextListener != null && !TextUtils.equals(newQueryText, lastQuery)) {
            queryTextListener.onQueryTextChange(newQueryText.toString());
        }

        lastQuery = newQueryText.toString();
    }

    /**
     * Sends an update call for the CustomSearchView state to spread around its descendant views.
     */
    private void postStateUpdate() {
        // Deferred to the next loop pass so the focus state has settled before the backgrounds
        // read it; onDetachedFromWindow cancels the pending post.
        post(updateStateRunnable);
    }

    /**
     * Updates the state of the close button.
     */
    private void updateCloseButton() {
        boolean hasText = !TextUtils.isEmpty(autoCompleteView.getText());
        // The close button hides only when the view stays expanded and the text is empty; a
        // collapsible view always shows it.
        closeButton.setVisibility((!iconifiedByDefault && !hasText) ? View.GONE : View.VISIBLE);

        Drawable closeButtonImg = closeButton.getDrawable();
        if (closeButtonImg != null) {
            closeButtonImg.setState(hasText ? ENABLED_STATE_SET : EMPTY_STATE_SET);
        }
    }

    /**
     * Updates focused state when needed.
     */
    private void updateFocusState() {
        int[] stateSet = autoCompleteView.hasFocus() ? FOCUSED_STATE_SET : EMPTY_STATE_SET;

        Drawable editTextBackground = editLayout.getBackground();
        if (editTextBackground != null) {
            editTextBackground.setState(stateSet);
        }
        Drawable submitAreaBackground = submitLayout.getBackground();
        if (submitAreaBackground != null) {
            submitAreaBackground.setState(stateSet);
        }

        invalidate();
    }

    /**
     * Updates the auto-complete view hint.
     */
    private void updateQueryHint() {
        CharSequence queryHint = getQueryHint();
        // A null hint becomes an empty string, so a stale hint never lingers.
        autoCompleteView.setHint(queryHint == null ? "" : queryHint);
    }

    /**
     * Updates the layout of a container for the submit button.
     */
    private void updateSubmitArea() {
        int visibility = View.GONE;

        // Only show the submit area if the submit button is currently visible
        if (isSubmitAllowed() && submitButton.getVisibility() == View.VISIBLE) {
            visibility = View.VISIBLE;
        }
        submitLayout.setVisibility(visibility);
    }

    /**
     * Updates the visibility of the submit button for a new state of the auto-complete query.
     * @param hasText
     */
    private void updateSubmitButton(boolean hasText) {
        int visibility = View.GONE;

        // isSubmitAllowed already includes submitEnabled; the button also needs focus and some
        // text.
        if (submitEnabled && isSubmitAllowed() && hasFocus() && hasText) {
            visibility = View.VISIBLE;
        }
        submitButton.setVisibility(visibility);
    }

    /**
     * Sets the icon state based on the current view state.
     * @param iconified
     */
    private void setIconifiedState(boolean iconified) {
        this.iconified = iconified;

        int visibility = iconified ? View.VISIBLE : View.GONE;
        boolean hasText = !TextUtils.isEmpty(autoCompleteView.getText());

        searchButton.setVisibility(visibility);
        updateSubmitButton(hasText);
        editFrame.setVisibility(iconified ? View.GONE : View.VISIBLE);

        // The icon shows whenever a drawable is set, whatever the iconified state.
        searchIcon.setVisibility(searchIcon.getDrawable() != null ? View.VISIBLE : View.GONE);

        // The margins are recomputed before the close button and submit area are refreshed.
        updateLayoutMargins(iconified);
        updateCloseButton();
        updateSubmitArea();
    }

    /**
     * Returns the preferred height the view wishes to be.
     * @return an int describing the preferred height of the view.
     */
    private int getPreferredHeight() {
        return getContext().getResources()
                .getDimensionPixelSize(com.alrizo.patient.R.dimen.search_view_preferred_height);
    }

    /**
     * Returns the preferred width the view wishes to be.
     * @return an int describing the preferred width of the view.
     */
    private int getPreferredWidth() {
        return getContext().getResources()
                .getDimensionPixelSize(com.alrizo.patient.R.dimen.search_view_preferred_width);
    }

    /**
     * Returns if the CustomSearchView be iconified when placed on the toolbar.
     * @return true if this search view is iconified by default, false otherwise.
     */
    private boolean isIconfiedByDefault() {
        return iconifiedByDefault;
    }

    /**
     * Sets the initial iconified state of the CustomSearchView.
     * @param iconifiedByDefault
     */
    private void setIconifiedByDefault(boolean iconifiedByDefault) {
        this.iconifiedByDefault = iconifiedByDefault;
        setIconifiedState(iconifiedByDefault);
        updateQueryHint();
    }

    /**
     * Computes the location and dimension of the provided view and saves it in a rect.
     * @param view
     * @param rect
     */
    private void computeDescendantBounds(View view, Rect rect) {
        view.getLocationInWindow(anchorLocation);
        getLocationInWindow(parentLocation);
        // Offset of the view relative to this view. For example, the child at window (120, 40)
        // with this view at (100, 30) gives left 20 and top 10.
        int top = anchorLocation[1] - parentLocation[1];
        int left = anchorLocation[0] - parentLocation[0];

        rect.set(left, top, left + view.getWidth(), top + view.getHeight());
    }

    /**
     * Called when search icon is tapped.
     * @param view
     */
    public final void onSearchIconClick(View view) {
        expandSearch();
    }

    /**
     * Called when close button is tapped.
     * @param view
     */
    public final void onCloseClick(View view) {
        clearOrCollapse();
    }

    /**
     * Called when submit button is tapped.
     * @param view
     */
    public final void onSubmitClick(View view) {
        submitQuery();
    }

    /**
     * Called when an editor action is performed on the auto-complete view.
     * @param textView
     * @param keyCode
     * @param event
     * @return always true.
     */
    public final boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
        submitQuery();
        return true;
    }

    /**
     * Called when an item from the auto-complete suggestion list is clicked.
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        onSuggestionSelected(position, 0, null);
    }

    /**
     * Called when the focus state changes on the auto-complete view.
     * @param view
     * @param b
     */
    public final void onFocusChange(View view, boolean b) {
        refreshState();
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(this, b);
        }
    }

    /**
     * Refreshes the visibility of various elements based on the current SearchView state. May be necessary to call if you have changed
     * a user-driven property that affects the state.
     */
    public void refreshState() {
        setIconifiedState(isIconified());
        postStateUpdate();
    }

    /**
     * Updates the margins of the CustomSearchView.
     * @param iconified
     */
    public final void updateLayoutMargins(boolean iconified) {
        if (searchBar == null) {
            return;
        }

        LayoutParams lp = (LayoutParams) searchBar.getLayoutParams();

        int startMargin = 0, endMargin = 0;
        // Margins apply only when the view is expanded and not collapsible; otherwise they are
        // reset to 0.
        if (!iconified && !iconifiedByDefault) {
            startMargin = getResources().getDimensionPixelSize(com.alrizo.patient.R.dimen.search_view_start_margin);
            endMargin = getResources().getDimensionPixelSize(com.alrizo.patient.R.dimen.search_view_end_margin);
        }

        // The top and bottom margins are preserved; only the horizontal ones change.
        lp.setMargins(startMargin, lp.topMargin, endMargin, lp.bottomMargin);
        searchBar.setLayoutParams(lp);
    }

    /**
     * Sets whether or not the custom search view can collapse when focus is forced to another part of the UI.
     * @param collapsible
     */
    public void canCollapse(boolean collapsible) {
        // Collapsible means iconified by default, and the iconified state is applied straight
        // away.
        setIconifiedByDefault(collapsible);
    }

    /**
     * Clears focus from CustomSearchView.
     */
    @Override
    public void clearFocus() {
        // While this flag is set, requestFocus refuses focus, so super.clearFocus cannot hand
        // focus straight back to this view.
        clearingFocus = true;
        super.clearFocus();
        autoCompleteView.clearFocus();
        autoCompleteView.setImeVisibility(false);
        clearingFocus = false;
    }

    /**
     * Returns the IME options set on auto-complete search view.
     */
    public int getImeOptions() {
        return autoCompleteView.getImeOptions();
    }

    /**
     * Returns the input type set on auto-complete search view.
     */
    public int getInputType() {
        return autoCompleteView.getInputType();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Gets the search query
     * @return The query string
     */
    public CharSequence getQuery() {
        return autoCompleteView.getText();
    }

    /**
     * Gets the hint text to be displayed in the auto-complete search view.
     * Returns the defaultQueryHint if none otherwise set.
     * @return the hint text.
     */
    @Nullable
    public CharSequence getQueryHint() {
        CharSequence hint;
        if (queryHint != null) {
            hint = queryHint;
        } else {
            hint = defaultQueryHint;
        }
        return hint;
    }

    /**
     * Checks whether this search bar is iconified by default or not.
     */
    public boolean isCollapsible() {
        return iconifiedByDefault;
    }

    /**
     * Returns the iconified state.
     */
    public boolean isIconified() {
        return iconified;
    }

    @Override
    public void onActionViewCollapsed() {
        setQuery("", false);
        clearFocus();
        setIconifiedState(true);
        // Restores the IME options saved on expand, which removes the no-fullscreen flag.
        autoCompleteView.setImeOptions(savedImeOptions);

        expanded = false;
    }

    @Override
    public void onActionViewExpanded() {
        // Guards repeated expansion so savedImeOptions is not overwritten with the already-flagged
        // options.
        if (expanded) {
            return;
        }
        expanded = true;
        savedImeOptions = autoCompleteView.getImeOptions();
        autoCompleteView.setImeOptions(savedImeOptions | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        autoCompleteView.setText("");
        setIconified(false);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancel the pending state update
        removeCallbacks(updateStateRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The touch area is rebuilt only when the size or position changes.
        if (changed) {
            computeDescendantBounds(autoCompleteView, textBounds);

            // The full height of this view is mapped onto the text field's horizontal span, so
            // taps above or below the field still reach it.
            touchBounds.set(textBounds.left, 0, textBounds.right, bottom - top);
            if (touchDelegate == null) {
                touchDelegate = new UpdatableTouchDelegate(touchBounds, textBounds, autoCompleteView);
                setTouchDelegate(touchDelegate);
            } else {
                touchDelegate.setBounds(touchBounds, textBounds);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the system handle the layout when iconified
        if (isIconified()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width; int height;

        // For widthMode, figure out if the user set a max width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        switch(widthMode) {
            case MeasureSpec.AT_MOST:
                // A positive maxWidth caps the width in every mode; when maxWidth is not positive,
                // AT_MOST and UNSPECIFIED use the preferred width.
                if (maxWidth > 0) {
                    width = Math.min(maxWidth, widthSize);
                } else {
                    width = Math.min(getPreferredWidth(), widthSize);
                }
                break;
            case MeasureSpec.EXACTLY:
                // If the user specified an explicit width, we honor it.
                if (maxWidth > 0) {
                    width = Math.min(maxWidth, widthSize);
                } else {
                    width = widthSize;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                if (maxWidth > 0 && maxWidth != Integer.MAX_VALUE) {
                    width = maxWidth;
                } else {
                    width = getPreferredWidth();
                }
                break;
            default:
                width = widthSize;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = Math.min(getPreferredHeight(), heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = getPreferredHeight();
                break;
            // EXACTLY height is used as given.
            default:
                height = heightSize;
                break;
        }

        // The chosen size is forced on the children as EXACTLY specs.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Foreign state types are passed to super untouched.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Only the iconified flag is restored; the query text relies on the child's own saved
        // state.
        setIconifiedState(ss.iconified);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.iconified = isIconified();
        return ss;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        postStateUpdate();
    }

    /**
     * Passes focus to the auto-complete view when the search view is expanded.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Don't accept focus if in the middle of clearing focus
        if (clearingFocus) {
            return false;
        }

        // Don't accept focus if the search view isn't focusable
        if (!isFocusable()) {
            return false;
        }

        // When expanded, the auto-complete view takes the focus; otherwise the default handling applies.
        if (!isIconified()) {
            // When expanded, focus goes to the text field; the iconified state is reapplied only
            // if it accepted.
            boolean result = autoCompleteView.requestFocus(direction, previouslyFocusedRect);
            if (result) {
                setIconifiedState(false);
            }
            return result;
        } else {
            return super.requestFocus(direction, previouslyFocusedRect);
        }
    }

    /**
     * Sets the icon state.
     * If set to true, the query is cleared or the view collapsed; otherwise the search view is expanded.
     * @param iconify
     */
    public void setIconified(boolean iconify) {
        if (iconify) {
            clearOrCollapse();
        } else {
            expandSearch();
        }
    }

    /**
     * Sets the IME options on the auto-complete search view.
     * @param imeOptions
     */
    public void setImeOptions(int imeOptions) {
        autoCompleteView.setImeOptions(imeOptions);
    }

    /**
     * Sets the input type on the auto-complete search view.
     * @param inputType
     */
    public void setInputType(int inputType) {
        autoCompleteView.setInputType(inputType);
    }

    /**
     * Sets the maximum width in pixels that the CustomSearchView can consume.
     * This call is disregarded when the view is in iconified mode.
     * @param maxWidth
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    /**
     * Sets an OnCloseListener for clicks on the close button of the auto-complete search view.
     * @param listener
     */
    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Sets an OnQueryTextFocusChangeListener for the auto-complete search view to be notified of query text focus.
     * @param listener
     */
    public void setOnQueryTextFocusChangeListener(View.OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    /**
     * Sets an OnQueryTextListener for the auto-complete search view to be notified of query text changes and submit queries.
     * @param listener
     */
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    /**
     * Sets an OnClickListener for clicks on the search icon of the auto-complete search view.
     * @param listener
     */
    public void setOnSearchClickListener(View.OnClickListener listener) {
        searchClickListener = listener;
    }

    /**
     * Sets a hint string to be shown to the user in the auto-complete search view to explain the query to enter.
     * @param hint
     */
    public void setQueryHint(@Nullable CharSequence hint) {
        queryHint = hint;
        updateQueryHint();
    }

    /**
     * Callback interface for query text changes and submission.
     */
    public interface OnQueryTextListener {
        /**
         * Called when the user submits the query.
         * @param query
         * @return true if the query has been handled by the listener, false, if the search bar should perform the default action of
         * hiding the soft keyboard.
         */
        boolean onQueryTextSubmit(String query);

        /**
         * Called when the query text changes.
         * @param newText
         */
        boolean onQueryTextChange(String newText);
    }

    /**
     * Callback interface for when the CustomSearchView is about to be closed.
     */
    public interface OnCloseListener {
        /**
         * The user is attempting to close the CustomSearchView.
         * @return true if the listener wants to override the default close behavior of closing the soft keyboard and iconifying
         * the CustomSearchView, or false otherwise.
         */
        boolean onClose();
    }

    /**
     * State member variable for maintaining the iconified state of the CustomSearchView.
     */
    public static class SavedState extends AbsSavedState {
        public boolean iconified;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            // Read with readValue to mirror writeValue below; the order must match writeToParcel.
            iconified = (Boolean) source.readValue(getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeValue(iconified);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                // A null loader is passed to the parent reader.
                return new SavedState(source, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * The search view's text field: it keeps a reference to its CustomSearchView and shows or hides
     * the soft keyboard on request.
     */
    public static class CustomSearchAutoComplete extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {
        public CustomSearchView searchView;

        public CustomSearchAutoComplete(Context context) {
            super(context);
        }

        public CustomSearchAutoComplete(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomSearchAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setSearchView(CustomSearchView searchView) {
            this.searchView = searchView;
        }

        public void setImeVisibility(boolean visible) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            if (visible) {
                imm.showSoftInput(this, 0);
            } else {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }
}
