/*
 * Binds a LinkItem's icon and text through the base class and makes the entire row view run the
 * item's click handler.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import android.view.View;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

public class LinkViewHolder extends BaseViewHolder {

    public LinkViewHolder(View view) {
        super(view);
        _link = view;
    }

    @Override
    public void bind(BottomSheetItem item) {
        super.bind(item);
        LinkItem linkItem = (LinkItem)item;
        // Rebinding a recycled holder replaces the previous item's handler.
        InstrumentationCallbacks.setOnClickListenerCalled(_link, linkItem.getClickListener());
    }

    private View _link;
}
