/*
 * Shows either a text preview of one QueryItem or a centred info message inside a StackLayout
 * container, below an "Overview" header. Callers drive it through showItem, showEmpty,
 * showNotSelected and showItemOrMessage; each sets the message or preview text and then switches
 * the top control. Message wording comes from PlaceholderMessage, keyed by tab type and sub tab.
 * The constructor builds both panes and starts on the empty message.
 */
package t3.utils.history;

import com.google.common.base.Strings;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.history.QueryItem;
import t3.utils.collectionview.QueryState;
import t3.utils.editor.ExportFormatType;
import t3.utils.editor.view.HelpView;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

public class ItemDetailsPane {

    private final QueryManagerTab tabType;
    private final SubTab mode;

    // our stack layout manager to switch views
    private final StackLayout layout;

    // our control details
    private final Composite container;
    private Composite infoPane;
    private Label messageLabel;
    private HelpView preview;

    public ItemDetailsPane(Composite parent, SubTab mode, QueryManagerTab tabType) {
        // Both are required; a null tab type or mode throws NullPointerException here.
        this.tabType = Objects.requireNonNull(tabType);
        this.mode = Objects.requireNonNull(mode);

        createHeader(parent);

        container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.fillDefaults().create());
        container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true)
                .minSize(100, 150)
                .create());
        layout = new StackLayout();
        // This replaces the grid layout set above. A StackLayout shows only its topControl, which
        // fills the container.
        container.setLayout(layout);

        // set up both panes for use
        createPreviewArea(container);
        createInfoPane(container);
    }

    public HelpView getPreview() {
        return preview;
    }

    public void showEmpty() {
        // Does nothing until the info pane has built its label.
        if (messageLabel == null) {
            return;
        }

        var message = PlaceholderMessage.EMPTY_TABLE.getDescription(tabType, mode);
        messageLabel.setText(message);

        switchPane(true);
    }

    public void showNotSelected() {
        if (messageLabel == null) {
            return;
        }

        var message = PlaceholderMessage.NOT_SELECTED_ITEM.getDescription(tabType, mode);
        messageLabel.setText(message);

        switchPane(true);
    }

    public void showItem(QueryItem unit) {
        showItemText(unit);
    }

    private void showItemText(QueryItem item) {
        // A null item is ignored, so whichever pane is showing stays visible.
        if (preview == null || item == null) {
            return;
        }

        String text;
        // QueryState items show their query text; any other item falls back to toString, and null
        // text becomes empty.
        if (item instanceof QueryState) {
            text = Strings.nullToEmpty(((QueryState) item).getQueryText());
        } else {
            text = Strings.nullToEmpty(item.toString());
        }

        // The text update and the pane switch are deferred together through AsyncUtils on the
        // preview widget.
        AsyncUtils.asyncExec(preview, () -> {
            preview.setText(text);
            switchPane(false);
        });
    }

    public void showItemOrMessage(QueryItem unit, boolean msgOnSelection) {
        if (preview == null) {
            return;
        }

        // A null unit chooses a message: msgOnSelection true shows the not-selected text, false
        // the empty-table text.
        if (unit == null) {
            if (msgOnSelection) {
                showNotSelected();
            } else {
                showEmpty();
            }
        } else {
            showItemText(unit);
        }
    }

    private void switchPane(boolean messagePane) {
        // topControl is set even when the container is disposed; only the relayout, which the
        // stack needs to show the new top control, is skipped.
        if (messagePane) {
            layout.topControl = infoPane;
        } else {
            layout.topControl = preview;
        }

        // check if container is disposed
        if (AsyncUtils.isDisposed(container)) {
            return;
        }

        container.layout(true);
    }

    private HelpView createPreview(Composite parent, QueryManagerTab tabType) {
        HelpView preview;

        // SQL tabs get SQL formatting; every other tab type uses the JAVA_JSON format.
        if (QueryManagerTab.SQL_TAB.equals(tabType)) {
            preview = new HelpView(parent, SWT.BORDER, ExportFormatType.SQL, 1);
        } else {
            preview = new HelpView(parent, SWT.BORDER, ExportFormatType.JAVA_JSON, 1);
        }

        return preview;
    }

    private void createHeader(Composite parent) {
        // set up header label
        var label = new Label(parent, SWT.NONE);
        // Spans two columns of the parent grid.
        label.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        label.setText("Overview");
    }

    private void createPreviewArea(Composite parent) {
        // set up preview pane
        preview = createPreview(parent, tabType);
        preview.setLayoutData(GridDataBuilder.fillDefaults().hint(100, 100)
                .grab(true, true)
                .create());
    }

    private void createInfoPane(Composite parent) {
        // set up info pane
        infoPane = new Composite(parent, SWT.BORDER);
        infoPane.setLayout(GridLayoutBuilder.fillDefaults().create());
        infoPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        // add label to vertically center pane
        var spaceTop = new Label(infoPane, SWT.NONE);
        spaceTop.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        // label with icon and text pushed at center
        var iconLabel = new Label(infoPane, SWT.NONE);
        iconLabel.setImage(IconPaths.getImage(IconNames.Info));
        iconLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER)
                .grab(true, true)
                .create());

        // label describing our state
        messageLabel = new Label(infoPane, SWT.WRAP);
        messageLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER)
                .indent(0, -20)
                .grab(true, true)
                .create());
        messageLabel.setAlignment(SWT.CENTER);

        var spaceBottom = new Label(infoPane, SWT.NONE);
        spaceBottom.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true)
                .indent(0, -20)
                .create());

        // Starts in the empty-table state before any items load.
        showEmpty();
    }

}
