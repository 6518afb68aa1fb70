package com.brivitra.patientengagement.homepage.menu.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.homepage.R;

/**
 * a view component that displays a top level menu header
 */
public class MenuHeaderView extends LinearLayout {


    private MyChartTextView headerText;
    private View contentHeader;

    private void initViews() {
        headerText = (MyChartTextView) findViewById(R.id.wp_menu_header_text);
        contentHeader = findViewById(R.id.wp_content_header);
    }

    public MenuHeaderView(Context context) {
        super(context);
    }

    public MenuHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * populate this view with data from the header
     * @param header the header that will supply the data to display in this section
     * @param person the person whose color tints the header background
     */
    public void bindHeader(MenuHeaderItem header, IPEPerson person) {
        // Child views are looked up lazily on the first bind, because the constructors run before
        // the layout's children exist; later binds reuse the cached references.
        if (headerText == null) {
            initViews();
        }

        // The person's color is read on every bind, so a recycled header takes on the new person's
        // tint.
        int currentColor = person.getColor(getContext());
        // Approximate a light shade of the color.
        int lighterColor = Color.argb(0x4C, Color.red(currentColor),
                Color.green(currentColor),
                Color.blue(currentColor));
        // Alpha 0x4C is 76 of 255, about 30% opacity, so the same RGB blends over the background
        // as a lighter shade, e.g. 0xFF3366CC becomes 0x4C3366CC.
        contentHeader.setBackgroundColor(lighterColor);
        headerText.setText(header.getDisplayText());
        // The text color is always set to black, whatever tint the background gets.
        headerText.setTextColor(headerText.getContext().getResources().getColor(R.color.wp_Black));
        // The accessibility label is built from the text just set, so it must stay after setText.
        headerText.setContentDescription(headerText.getContext().getResources().getString(R.string.wp_homepage_accessibility_menu_group, headerText.getText()));
    }

    public interface MenuHeaderItem {
        CharSequence getDisplayText();
    }
}
