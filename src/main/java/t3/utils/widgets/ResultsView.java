package t3.utils.widgets;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * The area of a result before (and between) runs: how to run, and when the last run was.
 */
public class ResultsView extends Composite {

    /**
     * Year-month-day, then 24-hour time to the second.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Label lastRunLabel;

    /**
     * @param showRunLink offer a link that runs the action
     * @param showLastRun show when the last run happened
     */
    public ResultsView(Composite parent, int style, boolean showRunLink, boolean showLastRun, Runnable run) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
        // Fills its parent and takes spare room in both directions; the parent is expected to lay
        // out with a GridLayout.
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Link link = new Link(this, SWT.NONE);
        // The clickable text appears only when it was asked for and a run action exists; otherwise
        // the text is plain.
        link.setText(showRunLink && run != null ? "<a>Run the pipeline</a> to see its output here." : "The output of the pipeline shows here once it runs.");
        if (showRunLink && run != null) {
            link.addListener(SWT.Selection, e -> run.run());
        }
        // Created even when hidden so setLastRunTime always has a label; a hidden label still
        // keeps its grid row.
        lastRunLabel = new Label(this, SWT.NONE);
        lastRunLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        lastRunLabel.setVisible(showLastRun);
    }

    public void setLastRunTime(LocalDateTime runTime) {
        // Null clears the time.
        lastRunLabel.setText(runTime == null ? "" : "Last run: " + TIME.format(runTime));
        // Re-measures the children so a longer text is not clipped.
        layout(true);
    }
}
