/*
 * Panel of results for the pipeline's final output, built on DocsPanel. Its content area holds a
 * bordered ResultsView, which receives the runnable passed to the constructor. The toolbar gets a
 * disabled Execute button ahead of the inherited items, and the whole toolbar is disabled. Borders
 * are drawn by paint listeners through AsyncUtils.drawSmoothBorder in the theme's smooth-border
 * color, falling back to system gray.
 */
package t3.eldanex.gui.aggregation;

import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.docsview.DocsPanel;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.widgets.ResultsView;

/**
 * Result panel for the output of the aggregation pipeline.
 *
 */
public class PipelineOutputPanel extends DocsPanel {
    protected Runnable runnable;
    private ResultsView resultsView;

    public PipelineOutputPanel(Composite parent, Runnable runnable) {
        super(parent, false);

        // Assigned before buildLayout, because buildLayout passes this runnable to the ResultsView
        // it creates.
        this.runnable = runnable;
        buildLayout();
    }

    @Override
    protected void buildLayout() {
        // Setup content layout
        content.setLayout(GridLayoutBuilder.create().spacing(0, 0).columns(1).build());

        // Add the results table
        resultsView = new ResultsView(content, SWT.BORDER, true, true, runnable);

        // Draw the borders
        frame.addPaintListener(event -> AsyncUtils.drawSmoothBorder(event.gc, frame, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, false, true, true));
        // The content area is given all four border flags, while the frame gets only the last two.
        content.addPaintListener(event -> AsyncUtils.drawSmoothBorder(event.gc, content, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, true, true));

        // The whole toolbar is disabled, so its items, including Execute, cannot be used.
        toolBar.setEnabled(false);
    }

    @Override
    protected void initToolbar() {
        ToolItem executeItem = new ToolItem(toolBar, SWT.PUSH);
        executeItem.setImage(IconPaths.getImage(IconNames.Run));
        executeItem.setToolTipText("Execute");
        executeItem.setEnabled(false);

        // The Execute item is created before the inherited items, so it comes first on the
        // toolbar.
        super.initToolbar();
    }

    public void setLastRunTime(LocalDateTime runTime) {
        // Needs resultsView, which exists only once buildLayout has run in the constructor.
        resultsView.setLastRunTime(runTime);
    }
}
