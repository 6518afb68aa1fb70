package edu.alrizo.alrizo.model;

/**
 * A screen above the current one in the navigation: its id and the title shown for it.
 */
public class NavigationBarItem {
    private final int id;
    private final String title;

    public NavigationBarItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
