/*
 * Holds the short title and the longer description of one problem reported by the validate methods
 * of jobs and units.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public class ValidationIssue {
    private final String title;
    private final String description;

    public ValidationIssue(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
