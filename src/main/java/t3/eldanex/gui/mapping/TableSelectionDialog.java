/*
 * Shows the tables that SqlUtils.listTables returns for the connection, with a search box that
 * narrows the list by case-insensitive substring match on each label. Every check and uncheck is
 * mirrored in the checked set, which outlives filtering and is the only thing okPressed reads. In
 * single mode each new check replaces the previous one. After OK, getSelectedTables returns the
 * checked tables in the order they were first checked.
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.sqlnosql.SqlUtils;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * Lists the tables and views of a SQL connection, filtered by the text typed, to check one or
 * several of them.
 */
final class TableSelectionDialog extends BaseDialog {
    private final MetadataProvider provider;
    private final boolean multiple;
    private CheckboxTableViewer viewer;
    private final List<TableRef> selected = new ArrayList<>();
    /**
     * Kept apart from the viewer because the check state of rows is not carried through a filter
     * refresh; the modify listener puts it back from here, and insertion order is the order the
     * caller receives.
     */
    private final Set<Object> checked = new LinkedHashSet<>();

    TableSelectionDialog(Shell shell, MetadataProvider provider, boolean multiple) {
        super(shell);
        this.provider = provider;
        this.multiple = multiple;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Text filter = new Text(area, SWT.SEARCH | SWT.ICON_SEARCH | SWT.BORDER);
        filter.setMessage("Filter tables");
        filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 400;
        data.heightHint = 350;
        viewer.getTable().setLayoutData(data);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((TableRef) element).getLabel();
            }
        });
        viewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer v, Object parentElement, Object element) {
                // Locale.ROOT keeps the lower-casing of both sides independent of the user's
                // locale, so the match does not change with language settings.
                return ((TableRef) element).getLabel().toLowerCase(Locale.ROOT).contains(filter.getText().toLowerCase(Locale.ROOT));
            }
        });
        if (!multiple) {
            // In single mode, checking a row leaves only that row checked and unchecking leaves
            // none. setCheckedElements changes only the viewer, so the set is updated by the next
            // listener.
            viewer.addCheckStateListener(e -> viewer.setCheckedElements(e.getChecked() ? new Object[]{e.getElement()} : new Object[0]));
        }
        viewer.addCheckStateListener(e -> {
            if (!multiple) {
                // Single mode holds at most one table: the set is emptied before the new state is
                // recorded, so unchecking leaves it empty.
                checked.clear();
            }
            if (e.getChecked()) {
                checked.add(e.getElement());
            } else {
                checked.remove(e.getElement());
            }
        });
        filter.addModifyListener(e -> {
            viewer.refresh();
            // After the refresh rebuilds the visible rows for the new filter text, the saved
            // checks are applied again so visible tables keep their boxes.
            viewer.setCheckedElements(checked.toArray());
        });
        viewer.setInput(SqlUtils.listTables(provider));
        return area;
    }

    @Override
    protected void okPressed() {
        // Tables that were checked and then hidden by the filter are still in the set, so they are
        // returned too.
        for (Object table : checked) {
            selected.add((TableRef) table);
        }
        super.okPressed();
    }

    List<TableRef> getSelectedTables() {
        return selected;
    }
}
