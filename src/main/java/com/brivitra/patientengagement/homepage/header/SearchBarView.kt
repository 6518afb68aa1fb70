package com.brivitra.patientengagement.homepage.header

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.HomePersonUtils

/** Search Bar view that contains the menu button, search field, and the search button. */
class SearchBarView : FrameLayout {
    private var searchFieldBackground: ConstraintLayout? = null
    @JvmField var menuButton: CoreButton? = null
    @JvmField var searchField: EditText? = null
    @JvmField var searchButton: CoreButton? = null

    private var listener: HeaderWebController? = null
    private var person: IPEPerson? = null

    constructor(context: Context) : super(context) {
        inflateViews(context)
    }

    fun inflateViews(context: Context?) {
        val view = LayoutInflater.from(context).inflate(R.layout.wp_hmp_search_bar_view, null)
        addView(view)
        menuButton = view.findViewById(R.id.wp_search_menu_button)
        searchField = view.findViewById(R.id.wp_search_field)
        searchFieldBackground = view.findViewById(R.id.wp_search_field_background)
        val clearButton = view.findViewById<CoreButton>(R.id.wp_clear_button)
        searchButton = view.findViewById(R.id.wp_search_button)

        // Setup the rounded corners drawable
        val backgroundDrawable=GradientDrawable()
        // The outer bar uses a 9 dp radius while the buttons use 8 dp, so the buttons sit just
        // inside the rounded outline. bindPerson later casts this background to GradientDrawable
        // to recolor it, so replacing it with another drawable type would throw there.
        backgroundDrawable.setCornerRadius(UiUtil.convertDPtoPX(getContext(), SearchBarBackgroundRadius))
        background = backgroundDrawable
        searchButton?.setContentDescription(getResources().getString(R.string.wp_home_search_placeholder))
        val radius = UiUtil.convertDPtoPX(getContext(), SearchButtonRadius)
        // Corner radii run as x/y pairs for top-left, top-right, bottom-right and bottom-left. In
        // right-to-left layouts the menu button sits on the right, so it rounds the right corners
        // and the search button rounds the left ones.
        if (getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            menuButton?.setCornerRadiiOverride(
                floatArrayOf(
                    0f, 0f, radius, radius, radius,
                    radius, 0f, 0f
                )
            )
            searchButton?.setCornerRadiiOverride(
                floatArrayOf(
                    radius, radius, 0f, 0f, 0f, 0f,
                    radius, radius
                )
            )
        } else {
            menuButton?.setCornerRadiiOverride(
                floatArrayOf(
                    radius, radius, 0f, 0f, 0f, 0f,
                    radius, radius
                )
            )
            searchButton?.setCornerRadiiOverride(
                floatArrayOf(
                    0f, 0f, radius, radius, radius,
                    radius, 0f, 0f
                )
            )
        }

        // Setup the clear search field button
        clearButton.setIcon(LocalImageDataSource(getContext(), R.drawable.action_x), true, null)
        clearButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_clear_search))
        clearButton.setOnClickListener { view -> onClearClick(view) }

        // Subscribe to changes in the text field
        searchField?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Load the url for the entered text and refresh the styling
                listener?.loadUrlAsync(searchField?.getText().toString(), null)
                // Restyling on every keystroke is what swaps the search button between its light
                // and dark scheme and shows or hides the clear button as the field goes between
                // empty and non-empty.
                bindPerson(person)
            }
        })

        //Remove focus on keyboard down / text focus
        searchField?.setOnFocusChangeListener { view, hasFocus ->
            this.onFocusChanged(
                view,
                hasFocus
            )
        }
        searchFieldBackground?.setOnClickListener { view -> onBackgroundClick(view) }
        searchField?.setOnKeyListener { _, keyCode, keyEvent ->
            onEditorKey(
                keyCode,
                keyEvent
            )
        }
    }

    /**
     * Bind a person to the search bar and update the styling of its components.
     */
    fun bindPerson(person: IPEPerson?) {
        this.person = person
        // Update the menu button for the person
        if (person != null) {
            // With a null person the menu and search buttons keep whatever styling and click
            // listeners they already had, since those listeners are only attached inside the style
            // methods.
            updateMenuButtonStyle(person)
        }
        updateClearButtonConstraints()
        animateSearchButtonColor(person)

        // Remove focus from the search field unless the webView is loading
        if (listener == null || !listener!!.isWebViewLoading) {
            setSearchFieldFocus(false)
        }
        if (person != null) {
            (getBackground() as GradientDrawable).setColor(
                HomePersonUtils.getContrastColor(
                    context,
                    person
                )
            )
        }
    }

    /**
     * Click behavior for the search button.
     * @param view Current view of the search field.
     */
    private fun onSearchButtonClick(view: View) {
        // Blank or whitespace-only text never posts while the page is idle: it refocuses the field
        // and reloads instead. While loading, even blank text falls through to the post.
        if (listener != null && !listener!!.isWebViewLoading) {
            // If text field is blank, focus on the text field and reload the page
            if (StringUtils.isNullOrWhiteSpace(searchField?.getText().toString())) {
                setSearchFieldFocus(true)
                listener?.reloadWebView()
                return
            }
        }

        // Otherwise, submit a post request
        listener?.postUrlAsync(searchField?.getText().toString(), null)
    }

    /**
     * Click behavior for the menu button.
     * @param view Current view of the search field.
     */
    private fun onMenuButtonClick(view: View) {
        // While loading, the menu button shows the back-style arrow, so a tap brings up the
        // loading indicator rather than reloading.
        if (listener?.isWebViewLoading == true) {
            listener?.setLoadingIndicator(true)
        } else {
            listener?.reloadWebView()
        }
    }

    /**
     * Click behavior for the clear search button.
     * @param view Current view of the search field.
     */
    private fun onClearClick(view: View) {
        // Clearing the text fires onTextChanged, which already restyles; bindPerson is called
        // again after the focus change so the final focus rule applies.
        searchField?.setText("")
        setSearchFieldFocus(true)
        listener?.reloadWebView()
        bindPerson(person)
    }

    /**
     * Focus change behavior for the text edit field.
     * @param view Current view of the search field.
     */
    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Reload the web view
            listener?.reloadWebView()

            // Unless the webview is loading, clear the focus again afterwards
            if (listener != null && !listener!!.isWebViewLoading) {
                // Clearing focus inside the focus callback itself would re-enter this handler;
                // posting runs it after the current focus change finishes.
                post { setSearchFieldFocus(false) }
            }
        } else {
            // If field loses focus, close the keyboard.
            val inputManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(searchField?.getApplicationWindowToken(), 0)

            // Clean up whitespace entered with keyboard on lose focus
            if (StringUtils.isNullOrWhiteSpace(searchField?.getText().toString())) {
                // Whitespace-only text is wiped so the empty-field styling and the clear-button
                // state match what is shown.
                searchField?.setText("")
            }
        }
    }

    /**
     * Key behavior for the text field editor. It submits the search when the SEARCH or ENTER key is pressed.
     * @param keycode Keycode of the key that was pressed.
     * @param event   Key event that was triggered.
     */
    private fun onEditorKey(keycode: Int, event: KeyEvent): Boolean {
        // Submit the search on SEARCH or ENTER
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Returning true consumes both the key down and key up of ENTER/SEARCH; only the key
            // up posts, and the key never reaches the EditText.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                listener?.postUrlAsync(searchField?.getText().toString(), null)
            }
            return true
        }
        return false
    }

    /**
     * Click behavior when the background of the search bar is tapped.
     * @param view Current view of the search bar.
     */
    private fun onBackgroundClick(view: View) {
        // Focus the text field and reload the web view
        setSearchFieldFocus(true)
        listener?.reloadWebView()
    }

    private fun animateSearchButtonColor(person: IPEPerson?) {
        // If the search button has no tone color yet, style it directly
        if (searchButton?.getToneColorOverride() == null) {
            if (person != null) {
                updateSearchButtonStyle(person)
            }
            return
        }

        // Otherwise the search button already has a color scheme
        val whiteColor = ContextCompat.getColor(this.getContext(), R.color.wp_White)
        val personColor = person?.let { HomePersonUtils.getContrastColor(this.getContext(), it) }
        var animateToColor = true
        var toneColor = whiteColor
        var iconColor = 0
        if (StringUtils.isNullOrWhiteSpace(searchField?.getText().toString())) {
            // The tone color tells which scheme is showing: white tone means empty-field (light)
            // styling, anything else means text (dark) styling.
            if (searchButton?.getToneColorOverride() == whiteColor) {
                // The search button is already light, don't animate
                animateToColor = false
            } else if (personColor != null) {
                // The search button should go from dark to light color scheme
                iconColor = personColor
            }
        } else {
            if (searchButton?.getToneColorOverride() == whiteColor) {
                // The search button should go from light to dark color scheme
                toneColor = personColor ?: 0
                iconColor = whiteColor
            } else {
                // The search button is already dark, don't animate
                animateToColor = false
            }
        }

        // If should animate to a new color
        if (animateToColor) {
            // Copy the search button, colors apply to the duplicate
            val copyButton = HomePersonUtils.cloneButtonWithColors(
                this.getContext(),
                searchButton!!,
                toneColor,
                iconColor
            )

            // Fade in the copy with the new colors
            val animator = ObjectAnimator.ofFloat(copyButton, "alpha", 0f, 1f)
            // The copy fades in over 200 ms on top of the original; only when it ends is the real
            // button restyled and the copy removed, so the swap is not visible.
            animator.setDuration(200)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // After animation completes, apply the color and remove the copied button
                    if (person != null) {
                        updateSearchButtonStyle(person)
                    }
                    (copyButton.getParent() as ViewGroup).removeView(copyButton)
                }
            })
            animator.start()
        } else {
            // Otherwise colors are same, so just apply
            if (person != null) {
                updateSearchButtonStyle(person)
            }
        }
    }

    private fun updateSearchButtonStyle(person: IPEPerson) {
        if (searchButton == null) {
            return
        }

        // Set the magnifying glass icon
        val icon = LocalImageDataSource(this.getContext(), R.drawable.wp_magnifying_glass)
        searchButton?.setIcon(icon, true, null)
        val backgroundColor = HomePersonUtils.getContrastColor(this.getContext(), person)
        val foregroundColor = ContextCompat.getColor(this.getContext(), R.color.wp_White)

        // If search field is empty then dark on light styling
        if (StringUtils.isNullOrWhiteSpace(searchField?.getText().toString())) {
            searchButton?.setIconColorOverride(backgroundColor)
            searchButton?.setToneColorOverride(foregroundColor)
        } else { // If search field has text, apply light on dark styling
            searchButton?.setIconColorOverride(foregroundColor)
            searchButton?.setToneColorOverride(backgroundColor)
        }
        searchButton?.setOnClickListener { view -> onSearchButtonClick(view) }
    }

    private fun updateMenuButtonStyle(person: IPEPerson) {
        if (menuButton != null) {
            // If the webView is currently loading, apply the arrow icon
            if (listener != null && listener!!.isWebViewLoading) {
                val before = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.arrowrightsmall
                )
                val matrix = Matrix()
                // Mirroring horizontally turns the right-pointing arrow into a left-pointing one.
                matrix.preScale(-1.0f, 1.0f)
                val after = Bitmap.createBitmap(
                    before, 0, 0,
                    before.width, before.height, matrix, false
                )
                // Fixing the density at the default keeps the drawable from being rescaled by the
                // bitmap's decoded density.
                after.density = DisplayMetrics.DENSITY_DEFAULT
                val afterDrawable = BitmapDrawable(getResources(), after)
                val source = LocalImageDataSource(afterDrawable)
                menuButton?.setIcon(source, true, null)
                menuButton?.setContentDescription(
                    getResources().getString(R.string.wp_homepage_accessibility_close_search_activity)
                )
            } else {
                // default icon is the hamburger menu
                val source = LocalImageDataSource(this.getContext(), R.drawable.action_menu)
                menuButton?.setIcon(source, true, null)
                menuButton?.setContentDescription(
                    getResources().getString(R.string.wp_homepage_accessibility_open_search_activity)
                )
            }
            menuButton?.setToneColorOverride(HomePersonUtils.getContrastColor(this.getContext(), person))
            menuButton?.setOnClickListener { view -> onMenuButtonClick(view) }
        }
    }

    private fun updateClearButtonConstraints() {
        val constraintSet = ConstraintSet()
        // The set is cloned from the live layout so only the search field's end constraint and the
        // clear button's visibility change.
        constraintSet.clone(searchFieldBackground)
        constraintSet.clear(R.id.wp_search_field, ConstraintSet.END)
        val text = searchField?.getText()
        if (text != null && text.length > 0) {
            constraintSet.setVisibility(R.id.wp_clear_button, ConstraintSet.VISIBLE)
            constraintSet.connect(
                R.id.wp_search_field,
                ConstraintSet.END,
                R.id.wp_clear_button,
                ConstraintSet.START
            )
        } else {
            // INVISIBLE rather than GONE keeps the clear button's space in the layout, while the
            // field's end now attaches to the parent.
            constraintSet.setVisibility(R.id.wp_clear_button, ConstraintSet.INVISIBLE)
            constraintSet.connect(
                R.id.wp_search_field,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
        }
        constraintSet.applyTo(searchFieldBackground)
    }

    /**
     * Sets the listener that handles the actions of the search bar.
     */
    fun setSearchBarListener(listener: HeaderWebController?) {
        this.listener = listener
    }

    fun setSearchFieldFocus(hasFocus: Boolean) {
        // Show or hide the keyboard along with the focus.
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (hasFocus) {
            // The keyboard is shown only if the field actually took focus.
            if (searchField?.requestFocus() == true) {
                inputMethodManager.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT)
            }
        } else {
            searchField?.clearFocus()
            inputMethodManager.hideSoftInputFromWindow(
                searchField?.getApplicationWindowToken(),
                0
            )
        }
    }

    companion object {
        /**
         * Both radii are in dp and are converted to pixels when used.
         */
        private const val SearchBarBackgroundRadius = 9f
        private const val SearchButtonRadius = 8f
    }
}
