/*
 * A plain mutable holder: four public fields set by the constructor and never checked, which
 * callers may change after construction.
 */
package ui;

/**
 * One row of QuizAdapter: an icon (0 for none), a title and subtitle (empty ones are hidden) and
 * the action that a click on the row opens.
 */
public class ListItem {
    public int iconRes;
    public String title;
    public String subtitle;
    public String action;

    public ListItem(int iconRes, String title, String subtitle, String action) {
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.action = action;
    }
}
