/*
 * Read-only document view used for aggregation results, built on DocsView, with a Refresh button
 * and a few shortcuts that drive the aggregation builder. Refresh, from the toolbar button or from
 * onRefresh, runs the callback given at construction when it is not null. attachListeners draws
 * the smooth borders and connects one ShortcutRegistry to the right pane's tree, the search box,
 * the left pane and the key target. Copying is allowed from the context menu, and editing is
 * turned off both there and through isEditable.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.collection.CollectionView;
import t3.utils.docs.model.DocsModel;
import t3.utils.docsview.DocsViewState;
import t3.utils.docsview.DocsView;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.gui.theming.Theme;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.ShortcutSupport;
import t3.utils.options.ViewOptions;
import t3.utils.swt.AsyncUtils;

public class RefreshableDocsView extends DocsView {

    protected AggregationBuilder controller;
    protected Runnable refreshCallback;
    protected ToolItem refreshItem;

    public RefreshableDocsView(
            Composite parent,
            DocsModel model,
            MongoCursor cursor,
            CollectionView view,
            AggregationBuilder controller,
            Runnable refreshCallback,
            ViewOptions options,
            int style) {
        // The fields below are assigned after the superclass constructor; the shortcut lambdas and
        // RefreshButtonListener read them only when they fire.
        super(parent, model, cursor, view, options, null, style);

        this.controller = controller;
        this.refreshCallback = refreshCallback;
    }

    @Override
    protected void configureMenu(Menu menu, DocsViewState state) {
        // Copy is turned on and edit is turned off in the menu state before the superclass builds
        // the menu from it.
        state.setCopyEnabled(true);
        state.setEditEnabled(false);

        super.configureMenu(menu, state);
    }

    @Override
    protected void initToolbar() {
        // Add refresh button
        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        // The refresh item, and then a separator, are added before the inherited toolbar items, so
        // Refresh comes first.
        refreshItem.setImage(IconPaths.getImage(IconNames.Refresh));
        refreshItem.setToolTipText("Refresh");
        refreshItem.addSelectionListener(new RefreshButtonListener(this));

        // Add separator
        toolBarItems.add(AsyncUtils.createSeparator(toolBar, SWT.PUSH));
        // The separator is added to toolBarItems, whereas refreshItem is kept only in its own
        // field.
        super.initToolbar();
    }

    @Override
    public void onRefresh() {
        // A null callback makes refresh do nothing.
        if (refreshCallback != null) {
            refreshCallback.run();
        }
    }

    @Override
    protected void attachListeners() {
        // The left and right panes are given the same border flags; the splitter border below uses
        // a different set.
        panes.leftPane().control.addPaintListener(event -> AsyncUtils.drawSmoothBorder(event.gc, panes.leftPane().control, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, false, true, true));
        panes.rightPane().control.addPaintListener(event -> AsyncUtils.drawSmoothBorder(event.gc, panes.rightPane().control, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, false, true, true));

        // One registry instance is shared by every attached target, so the same keys do the same
        // thing whichever part has focus.
        ShortcutRegistry keyHandler = createKeyBindings();
        ShortcutSupport.attach(panes.rightPane().getTree(), keyHandler);
        ShortcutSupport.attach(panes.searchPane().header().searchBox().getTextWidget(), keyHandler);

        KeyListener keyListener = ShortcutSupport.keyListener(keyHandler);
        // The left pane takes a KeyHandler, so the SWT key listener built from the registry is
        // wrapped in ForwardingKeyListener.
        panes.leftPane().addKeyHandler(new ForwardingKeyListener(this, keyListener));

        // Draw the splitter border
        border.addPaintListener(event -> AsyncUtils.drawSmoothBorder(event.gc, border, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, true, true, true));

        // keyTarget is given the same registry through a new key listener built from it.
        keyTarget.addKeyListener(t3.utils.help.ShortcutSupport.keyListener(keyHandler));
    }

    /**
     * Only run-pipeline and add-stage are bound here; both call the controller, which is read when
     * the key fires.
     */
    protected ShortcutRegistry createKeyBindings() {
        ShortcutRegistry keyBindings = new ShortcutRegistry();
        keyBindings.bindShortcut(t3.utils.help.UiAction.AGGREGATION_RUN_PIPELINE).execute(() -> controller.runPipeline());
        keyBindings.bindShortcut(t3.utils.help.UiAction.AGGREGATION_ADD_NEW_STAGE).execute(() -> controller.addStage());
        return keyBindings;
    }

    @Override
    protected boolean isEditable() {
        // Used alongside the menu setting to keep the result documents read-only.
        return false;
    }
}
