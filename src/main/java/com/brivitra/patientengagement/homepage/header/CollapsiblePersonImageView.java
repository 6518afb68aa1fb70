package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.homepage.HomePageDimens;

/**
 * The person's photo in the home page header, loaded at the header's welcome size so it stays
 * sharp while the header collapses around it.
 */
public class CollapsiblePersonImageView extends PersonImageView {

    public CollapsiblePersonImageView(Context context) {
        super(context);
    }

    public CollapsiblePersonImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsiblePersonImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPerson(IPEPerson person) {
        setPerson(person, HomePageDimens.getWelcomeHeight(getContext()));
    }
}
