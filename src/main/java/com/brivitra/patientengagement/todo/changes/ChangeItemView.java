package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

/**
 * ChangeItemView is an abstract view that represent an item within a To-Do change action.
 */
abstract public class ChangeItemView<T> {

    /**
     * All four views come from the constructor's inflate, so they are set before bind or getView
     * can run.
     */
    @Nullable
    private View rootView; // The child view for the action

    @Nullable
    private TextView titleView; // The title text of the action

    @Nullable
    private TextView detailsView; // The details text of the action

    @Nullable
    private ImageView iconView; // The image icon associated with the action

    /**
     * Returns the title for the data
     *
     * @param context The activity context
     * @param data    The data to display
     * @return The title for the data
     */
    abstract public String getTitle(Context context, T data);

    /**
     * Returns the details for the data
     *
     * @param context The activity context
     * @param data    The data to display
     * @return The details for the data
     */
    abstract public String getDetailText(Context context, T data);

    /**
     * Returns the icon drawable for the data
     *
     * @param context The activity context
     * @param data    The data to display
     * @return The icon drawable for the data
     */
    abstract public Drawable getIcon(Context context, T data);

    /**
     * Returns the root view of the action view.
     */
    @NonNull
    public View getView() {
        // Not attached to any parent; the caller adds it to a container.
        return rootView;
    }

    /**
     * This method will populate the To-Do actions view strings
     * according to its action data.
     *
     * @param data data to be populated into the view
     */
    public void bind(T data) {
        // Each part reads its context from its own view, so inflation and binding share the same
        // context.
        titleView.setText(getTitle(titleView.getContext(), data));
        String details = getDetailText(detailsView.getContext(), data);
        // Null or whitespace-only details collapse the detail line entirely rather than leaving an
        // empty gap.
        if (StringUtils.isNullOrWhiteSpace(details)) {
            detailsView.setVisibility(View.GONE);
        } else {
            detailsView.setVisibility(View.VISIBLE);
            detailsView.setText(details);
        }

        // With no organization theme the icon is never set, so the layout's default image stays.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int tint = theme.getBrandedColor(iconView.getContext(), IPETheme.BrandedColor.TINT_COLOR);
            iconView.setImageDrawable(ToDoUtils.DrawableTintUtils.tintDrawable(getIcon(iconView.getContext(), data), tint));
        }

    }

    /**
     * Constructor
     *
     * @param context The activity context
     */
    public ChangeItemView(@NonNull Context context) {
        // Inflated without a parent so the caller decides where the view is attached.
        rootView = LayoutInflater.from(context).inflate(R.layout.wp_todo_change_action_item, null, false);
        this.titleView = (TextView) rootView.findViewById(R.id.wp_todo_change_name);
        this.detailsView = (TextView) rootView.findViewById(R.id.wp_todo_change_details);
        this.iconView = (ImageView) rootView.findViewById(R.id.wp_todo_change_icon);
    }
}
