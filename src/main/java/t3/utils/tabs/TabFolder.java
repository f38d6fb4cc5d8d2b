/*
 * Extends the SWT CTabFolder so its public constructor installs a ThemedTabRenderer, and offers
 * addTab overloads that each end in one six-argument method. That method records the page
 * composite, creates the item at the given index, applies text, optional tooltip, close button and
 * linked data, then attaches the composite as the item's control. The record shrinks through a
 * dispose listener on each item, and its size decides when the first tab is selected.
 * selectControl maps a control back to its tab position and selects it.
 */
package t3.utils.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.swt.AsyncUtils;

public class TabFolder extends CTabFolder {
    /**
     * Page composites passed to addTab whose items are not yet disposed; only its size is read, to
     * spot the first page.
     */
    private final List pageContents;

    private TabFolder(Composite composite, int flags) {
        super(composite, flags);
        pageContents = new ArrayList();
    }

    /**
     * Creates a TabFolder with rendering for our theme!
     *
     * @param composite The parent composite
     * @param drawOuter Whether to draw an outer frame or not
     */
    public TabFolder(Composite composite, boolean drawOuter) {
        this(composite, SWT.NONE);
        // The renderer is set after the super constructor has run; createRenderer is protected, so
        // a subclass can supply a different one.
        setRenderer(createRenderer(drawOuter));
    }

    protected CTabFolderRenderer createRenderer(boolean drawOuter) {
        return new ThemedTabRenderer(this, drawOuter);
    }

    public CTabItem addTab(String title, String toolTip, Composite composite, boolean showClose, Object linkedObject, int index) {
        pageContents.add(composite);
        CTabItem result = AsyncUtils.createTabItem(this, SWT.NULL, index);
        // Removing on dispose keeps the list in step with live items, so after every tab is closed
        // the next added tab brings the size back to 1.
        result.addDisposeListener(e -> pageContents.remove(composite));

        result.setText(title);

        if (toolTip != null)
            result.setToolTipText(toolTip);

        if (showClose)
            result.setShowClose(true);

        if (linkedObject != null)
            result.setData(linkedObject);

        result.setControl(composite);

        // When this is the only tracked page, position 0 is selected, whatever index the item was
        // inserted at.
        if (pageContents.size() == 1) {
            setSelection(0);
        }

        return result;
    }

    public CTabItem addTab(String title, Composite composite, boolean showClose) {
        // Overloads without an index append, since getItemCount() is the position just past the
        // last item.
        return addTab(title, null, composite, showClose, null, getItemCount());
    }

    public CTabItem addTab(String title, Composite composite) {
        return addTab(title, null, composite, false, null, getItemCount());
    }

    public CTabItem addTab(String title, String toolTip, Composite composite) {
        return addTab(title, toolTip, composite, false, null, getItemCount());
    }

    public CTabItem addTab(String title, Composite composite, Object linkedObject) {
        return addTab(title, null, composite, false, linkedObject, getItemCount());
    }

    public CTabItem addTab(String title, Composite composite, int index) {
        return addTab(title, null, composite, false, null, index);
    }

    public CTabItem addTab(String title, Composite composite, boolean showClose, int index) {
        return addTab(title, null, composite, showClose, null, index);
    }

    public CTabItem addTab(String title, String toolTip, Composite composite, int index) {
        return addTab(title, toolTip, composite, false, null, index);
    }

    public CTabItem addTab(String title, Composite composite, Object linkedObject, int index) {
        return addTab(title, null, composite, false, linkedObject, index);
    }

    /** A tab without a close button. */
    public CTabItem addFixedTab(String title, Composite composite) {
        return addTab(title, composite, false);
    }

    public CTabItem insertTab(String title, Composite composite, boolean showClose, int index) {
        return addTab(title, null, composite, showClose, null, index);
    }

    /**
     * Looks up the tab whose control is the given control, by its position among this folder's
     * tabs.
     */
    public void selectControl(Control control) {
        CTabItem[] items = getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getControl() == control) {
                setSelection(i);
                return;
            }
        }
    }
}
