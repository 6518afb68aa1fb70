/*
 * Holds one group of recipient choices for display: its items, a title, whether the group is
 * selected, and optional extra items.
 */
package epic.mychart.android.library.messages;

import java.util.List;

public class RecipientSelection {
    private List items;
    /**
     * Stays null unless the four-argument constructor or setExtraItems supplies it.
     */
    private List extraItems;
    private String title;
    private boolean selected;

    public RecipientSelection(List items, String title, boolean selected) {
        // The list is stored as given, not copied, so later changes by the caller show through
        // getItems.
        this.items = items;
        this.title = title;
        this.selected = selected;
    }

    public RecipientSelection(List items, String title, boolean selected, List extraItems) {
        this(items, title, selected);
        this.extraItems = extraItems;
    }

    public boolean isSelected() {
        return selected;
    }

    public List getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setExtraItems(List extraItems) {
        this.extraItems = extraItems;
    }
}
