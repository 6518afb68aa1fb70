/*
 * Holds one observable selection state for an appointment (title, subtitle, an expanded flag and a
 * raw list of items), which concrete subclasses fill through bind. Views get the state's text by
 * resolving DisplayText against a Context. reset puts an existing state back to expanded, with no
 * title and no items.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

public abstract class AppointmentSelectionViewModel {
    /**
     * Mutable holder published through state. Title and subtitle stay unresolved DisplayText until
     * a Context is passed to the text getters.
     */
    public static final class SelectionState {
        private DisplayText subtitle;
        private DisplayText title;
        private boolean expanded;
        private List items = new ArrayList();

        public List getItems() {
            return items;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setTitle(DisplayText title) {
            this.title = title;
        }

        public void setSubtitle(DisplayText subtitle) {
            this.subtitle = subtitle;
        }

        public void setItems(List items) {
            this.items = items;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        /**
         * Returns null rather than an empty string when no title has been set, so callers must
         * check for null.
         */
        public String getTitleText(Context context) {
            if(title == null) {
                return null;
            }
            return title.resolveString(context);
        }

        public String getSubtitleText(Context context) {
            if (subtitle == null) {
                return null;
            }
            return subtitle.resolveString(context);
        }
    }

    /**
     * Starts as null, so reset does nothing until a state object has been published.
     */
    public final PEChangeObservable<SelectionState> state = new PEChangeObservable<>(null);
    public abstract void bind(Appointment appt);

    /**
     * Reopens the existing state: expanded becomes true, title is cleared and items is replaced by
     * a fresh empty list instead of being cleared in place, so a list a caller still holds keeps
     * its contents. Subtitle is left as it was.
     */
    public void reset() {
        SelectionState value = state.getValue();
        if (value == null) {
            return;
        }

        value.expanded = true;
        value.title = null;
        value.items = new ArrayList();

        // Publishes the same mutated instance again rather than a new one.
        state.setValue(value);
    }
}
