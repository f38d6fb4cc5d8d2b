/*
 * Preferences page for editing keyboard shortcuts. createContents loads the saved bindings into
 * the page's own KeyBindings, and the user then changes that object through a two-column tree,
 * context menus, dialogs and buttons. performApply loads the result back into the application
 * settings. The label providers, the editing support and all menu listeners read and modify the
 * shared keymap field, then refresh the viewer. The page is also the SearchBar's target: search
 * counts matches, onFilterChanged refreshes the rows, and filteredActions and categories decide
 * which rows exist. createContents must run before any search or filter callback, because it
 * creates the viewer and the search bar.
 */
package t3.utils.gui.preferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import mongo.utils.ClipboardUtils;
import mongo.utils.InsertionMode;
import mongo.utils.Platform;
import mongo.utils.PluralText;
import mongo.utils.XmlConverter;
import t3.utils.settings.AppSettings;
import t3.utils.gui.EditorActivation;
import t3.utils.gui.SearchBar;
import t3.utils.gui.SearchTarget;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.help.ActionCategory;
import t3.utils.help.ActionSearch;
import t3.utils.help.KeyBindings;
import t3.utils.help.KeyCombination;
import t3.utils.help.UiAction;
import t3.utils.swt.AsyncUtils;
import t3.utils.swt.DesktopUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

class KeymapPage implements PreferencesPage, SearchTarget {

    @Override
    public Composite createContents(Composite parent) {
        // Edits made on this page go to this.keymap. The settings receive them only when
        // performApply calls loadBindings there.
        this.keymap.loadBindings(AppSettings.getInstance().getKeyBindings().exportBindings());

        // The panel is package-visible because AddShortcutListener uses its shell as the parent of
        // the shortcut dialog.
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().margins(10, 10).build());

        String text = "Here you can customize the keymap used by " + InsertionMode.getName() +
                ". You can define up to three shortcuts for each action.\n" +
                "You can also choose to completely disable actions by removing all defined shortcuts.\n\n" +
                "Note: If multiple actions share the same shortcut, not all of the actions might be executed.";
        new Label(panel, SWT.WRAP).setText(text);

        // The page passes itself as the SearchTarget, so typing in the bar calls back into search
        // and onFilterChanged.
        searchPanel = new SearchBar(panel, SWT.NONE, this, false, false, false, true);

        // TreeColumnLayout sizes the columns of a tree that is the only child of its composite,
        // hence the dedicated container. The weights split the width 60:40 between the name and
        // shortcut columns.
        Composite treeContainer = new Composite(panel, SWT.NONE);
        Tree tree = (Tree) WidgetFactory.TREE.createTree(treeContainer);
        TreeColumn nameColumn = new TreeColumn(tree, SWT.NONE);
        TreeColumn valueColumn = new TreeColumn(tree, SWT.NONE);
        TreeColumnLayout columnLayout = new TreeColumnLayout();
        columnLayout.setColumnData(nameColumn, new ColumnWeightData(60));
        columnLayout.setColumnData(valueColumn, new ColumnWeightData(40));
        treeContainer.setLayout(columnLayout);
        treeContainer.setLayoutData(GridDataBuilder.fill().grab(true, true).build());

        // One menu is shared by a right-click on the tree and by MenuEditingSupport, which pops it
        // up at the cursor. addContextMenu clears and refills its items each time it is shown.
        Menu menu = new Menu(tree);
        tree.setMenu(menu);

        treeViewer = new TreeViewer(tree);
        // Double-clicking a branch toggles it. An expanded node collapses together with all its
        // descendants, while a collapsed node opens one level only. Leaf rows are not affected by
        // this listener.
        treeViewer.addDoubleClickListener(event -> {
            IStructuredSelection it = (IStructuredSelection) event.getSelection();
            if (it == null || it.isEmpty()) {
                return;
            }

            Object firstElement = it.getFirstElement();
            boolean hasChildren = ((ITreeContentProvider) treeViewer.getContentProvider()).hasChildren(firstElement);
            if (hasChildren) {
                boolean expanded = treeViewer.getExpandedState(firstElement);
                if (expanded) {
                    treeViewer.collapseToLevel(firstElement, AbstractTreeViewer.ALL_LEVELS);
                } else {
                    treeViewer.expandToLevel(firstElement, 1);
                }
            }
        });
        TreeViewerEditor.create(this.treeViewer, new EditorActivation(treeViewer), 40);

        TreeViewerColumn treeViewerColumn = new TreeViewerColumn(treeViewer, nameColumn);
        treeViewerColumn.setLabelProvider(new ActionLabelProvider(this));

        treeViewerColumn = new TreeViewerColumn(treeViewer, valueColumn);
        treeViewerColumn.setLabelProvider(new ShortcutLabelProvider(this));
        treeViewerColumn.setEditingSupport(new MenuEditingSupport(this, treeViewer, menu));

        FunctionTreeContentProvider treeContentProvider = new FunctionTreeContentProvider(this);
        treeViewer.setContentProvider(treeContentProvider);
        // The content provider gets the page through its constructor, so the rows come from the
        // provider rather than from this input object.
        treeViewer.setInput(new Object());

        addContextMenu(menu, treeViewer);

        Composite buttonContainer = new Composite(panel, SWT.NONE);
        buttonContainer.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        // The columns hold the spacer label plus four buttons, which is 5. The dev-only copy
        // button adds a sixth.
        buttonContainer.setLayout(GridLayoutBuilder.create().columns(InsertionMode.isDevMode() ? 6 : 5).build());
        // The empty label grabs the spare horizontal space, which pushes the buttons to the right
        // edge.
        new Label(buttonContainer, SWT.NONE).setLayoutData(GridDataBuilder.fill().grab(true, false).build());

        if (InsertionMode.isDevMode()) {
            Button copyExcelButton = new Button(buttonContainer, SWT.NONE);
            copyExcelButton.setText("Dev option: Copy for Excel");
            copyExcelButton.setToolTipText("Copies the above keymap to the clipboard, ready to be pasted into an Excel sheet.");
            copyExcelButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                // Builds one tab-separated line per action, hidden actions included, with these
                // cells: category path, description, Hidden or Visible, then one cell per
                // shortcut. For example, an action with two bindings yields five cells.
                StringBuilder sb = new StringBuilder();
                for (UiAction action : UiAction.values()) {
                    String path = categoryPathText(action.getCategory());
                    String desc = action.getDescription();
                    String visibility = action.isHidden() ? "Hidden" : "Visible";
                    String shortcuts = keymap.bindingsFor(action)
                            .stream()
                            .map(KeyCombination::formatKeyStroke)
                            .collect(Collectors.joining("\t"));
                    sb.append(path).append('\t')
                            .append(desc).append('\t')
                            .append(visibility).append('\t')
                            .append(shortcuts)
                            .append('\n');
                }
                ClipboardUtils.copyText(sb.toString());
            }));
        }

        Button exportButton = new Button(buttonContainer, SWT.NONE);
        exportButton.setText("Export keymap");
        exportButton.setToolTipText("Export the above keymap to a file which can later be imported again.");
        // Exports the page's working keymap, which may differ from the saved settings, as XML.
        exportButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            Shell shell = treeViewer.getTree().getShell();
            String title = "Export Querybench keymap";

            String path = AsyncUtils.chooseSaveFile(shell, title, true,
                    new String[]{"*.xml", "*"},
                    Optional.of(new String[]{"Querybench keymap files (*.xml)", "All files (*.*)"}),
                    Optional.of("querybench_keymap.xml"), Optional.empty());

            // A null path means the save dialog was cancelled, and then nothing is written.
            if (path == null) {
                return;
            }

            String content = XmlConverter.toXml(this.keymap.exportBindings());
            try {
                FileUtils.write(new File(path), content, StandardCharsets.UTF_8);

                // The confirmation is skipped if the page or its shell was disposed while the file
                // was being written.
                if (treeViewer.getTree().isDisposed() || shell.isDisposed()) {
                    return;
                }

                String revealText = Platform.isMac() ? "Reveal in Finder..." : "Open in File Explorer...";

                // The path is shortened to 120 characters for display. Button 0 is the reveal
                // option and the default is OK (1), so the file manager opens only on an explicit
                // click of reveal.
                int b = Dialogs.question(shell, title,
                        "Successfully exported Querybench keymap to:\n" +
                                PluralText.abbreviate(path, 120, "... "),
                        MessageDialog.INFORMATION, new String[]{revealText, IDialogConstants.OK_LABEL}, 1);

                if (b == 0) {
                    DesktopUtils.revealFile(Paths.get(path));
                }
            } catch (Exception ex) {
                Logger.error(ex);

                if (treeViewer.getTree().isDisposed() || shell.isDisposed()) {
                    return;
                }
                MessageDialog.openError(shell, title, "An error occurred while exporting Querybench keymap.");
            }
        }));

        Button importButton = new Button(buttonContainer, SWT.NONE);
        importButton.setText("Import keymap");
        importButton.setToolTipText("Import keymap from a file which was previously exported.");
        importButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            Shell shell = treeViewer.getTree().getShell();
            String title = "Import Querybench keymap";

            File file = AsyncUtils.chooseOpenFile(treeViewer.getTree().getShell(), title,
                    Optional.of(new String[]{"*.xml", "*"}),
                    Optional.of(new String[]{"Querybench keymap files (*.xml)", "All files (*.*)"}),
                    Optional.empty());

            if (file == null) {
                return;
            }

            // Any failure to read, parse or load the file is logged. An error dialog follows only
            // if the shell still exists.
            try {
                String xml = Files.readString(file.toPath());
                Map<String, List<Integer>> map = (Map<String, List<Integer>>) XmlConverter.fromXml(xml);

                // The imported bindings replace the working set only, and Apply still has to store
                // them. The full refresh updates every row.
                this.keymap.loadBindings(map);
                treeViewer.refresh();
            } catch (Exception ex) {
                Logger.error(ex);
                if (treeViewer.getTree().isDisposed() || shell.isDisposed()) {
                    return;
                }
                MessageDialog.openError(shell, title, "An error occurred while importing Querybench keymap.");
            }
        }));

        Button resetButton = new Button(buttonContainer, SWT.NONE);
        resetButton.setText("Reset to default");
        resetButton.setToolTipText("Reset all shortcuts back to their default values.");
        resetButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // Reset goes through clearAll on the working keymap. The next button instead calls
            // clearBindings for every UiAction, hidden ones included.
            this.keymap.clearAll();
            treeViewer.refresh();
        }));

        Button removeAllButton = new Button(buttonContainer, SWT.NONE);
        removeAllButton.setText("Remove all shortcuts");
        removeAllButton.setToolTipText("Remove all shortcuts from all actions.");
        removeAllButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            Arrays.stream(UiAction.values()).forEach(this.keymap::clearBindings);
            treeViewer.refresh();
        }));

        // The bar starts with no progress indicator and no empty-result state.
        searchPanel.setSearchState(false, false);

        return panel;
    }

    /**
     * Fills the shared menu according to the first selected row. A category gets remove-all and
     * reset items. An action gets Add while it has fewer than three bindings, one Remove item per
     * binding, Remove all, and Reset. Any other row, or an empty selection, leaves the menu with
     * no items.
     */
    private void addContextMenu(Menu menu, TreeViewer treeViewer) {
        menu.addMenuListener(MenuListener.menuShownAdapter(e -> {
            // Items from the previous showing are disposed first, so entries never pile up across
            // right-clicks.
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }

            TreeItem[] selection = treeViewer.getTree().getSelection();
            if (selection == null || selection.length < 1) {
                return;
            }

            Object selectedData = selection[0].getData();
            if (selectedData instanceof ActionCategory) {
                MenuItem removeAllItem = new MenuItem(menu, SWT.NONE);
                removeAllItem.setText("Remove all shortcuts");
                removeAllItem.addSelectionListener(new ClearCategoryListener(this, selectedData, treeViewer));

                MenuItem resetItem = new MenuItem(menu, SWT.NONE);
                resetItem.setText("Reset all shortcuts to default");
                resetItem.addSelectionListener(new ResetCategoryListener(this, selectedData, treeViewer));
            } else if (selectedData instanceof UiAction) {
                List<KeyCombination> bindings = this.keymap.bindingsFor((UiAction) selectedData);
                // Three is the limit the page text states. For example, with bindings A and B the
                // menu shows Add, Remove A, Remove B, Remove all and Reset, while a third binding
                // hides Add.
                if (bindings.size() < 3) {
                    MenuItem addItem = new MenuItem(menu, SWT.NONE);
                    addItem.setText("Add shortcut");
                    addItem.addSelectionListener(new AddShortcutListener(this, selectedData, treeViewer));
                }

                for (KeyCombination binding : bindings) {
                    MenuItem removeItem = new MenuItem(menu, SWT.NONE);
                    removeItem.setText("Remove " + binding.formatKeyStroke());
                    removeItem.addSelectionListener(new RemoveShortcutListener(this, selectedData, binding, treeViewer));
                }

                MenuItem removeItem = new MenuItem(menu, SWT.NONE);
                removeItem.setText("Remove all");
                removeItem.addSelectionListener(new RemoveAllShortcutsListener(this, selectedData, treeViewer));

                MenuItem resetItem = new MenuItem(menu, SWT.NONE);
                resetItem.setText("Reset shortcut to default");
                resetItem.addSelectionListener(new ResetShortcutListener(this, selectedData, treeViewer));
            }
        }));
    }

    /**
     * Opens the shortcut dialog for one action. On OK, if other actions already use the captured
     * combination, it asks whether to take the combination away from them. Answer 0 (Yes) removes
     * it from each conflicting action and refreshes those rows. Answer 2 (Cancel) abandons the
     * whole change. Any other answer keeps the duplicates. In every case except Cancel, the
     * combination is then added to the selected action and its row is refreshed.
     */
    final void editShortcut(UiAction selectedData, Shell shell, TreeViewer treeViewer) {
        ShortcutDialog dialog = new ShortcutDialog(this, shell, selectedData);
        int isOK = dialog.open();
        if (isOK == Window.OK) {
            List<UiAction> duplicates = dialog.getConflictingActions();
            if (!duplicates.isEmpty()) {
                int answer = Dialogs.question(shell, "Duplicate shortcuts",
                        "This shortcut is already assigned to other actions. Do you want to remove the shortcut from the other actions?", MessageDialog.WARNING,
                        new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL},
                        0);
                switch (answer) {
                    case 0 -> duplicates.forEach((it) -> {
                        this.keymap.removeBinding(it, dialog.getKeyCombination());
                        treeViewer.refresh(it);
                    });
                    case 2 -> { return; }
                    default -> {
                    }
                }
            }

            this.keymap.addBinding(selectedData, dialog.getKeyCombination());
            treeViewer.refresh(selectedData);
        }
    }

    /**
     * Working set of bindings. The label provider, the editing support and every menu listener
     * read and modify it directly.
     */
    final KeyBindings keymap = new KeyBindings();

    /**
     * Copies the working keymap into the application settings.
     */
    @Override
    public ApplyResult performApply() {
        AppSettings.getInstance().getKeyBindings().loadBindings(this.keymap.exportBindings());
        return null;
    }

    Composite panel;

    private SearchBar searchPanel;

    private TreeViewer treeViewer;

    /**
     * Together these two fields remember the user's own expansion state while a filter forces the
     * tree fully open. expandedByFilter records whether that state has been saved and not yet
     * restored.
     */
    private boolean expandedByFilter = false;

    private Object[] savedExpandedElements = null;

    // Expands everything while a filter is active and restores the previous expansion afterwards
    private void syncExpansion() {
        if (isFilterActive()) {
            // The state is captured only on the first filtered pass. A second search must not
            // overwrite it with the already fully expanded tree.
            if (!this.expandedByFilter) {
                this.savedExpandedElements = treeViewer.getExpandedElements();
                this.expandedByFilter = true;
            }

            treeViewer.expandAll();
        } else if (this.expandedByFilter) {
            // Once the filter ends, the expansion that was saved before filtering is restored.
            treeViewer.setExpandedElements(savedExpandedElements);
            this.expandedByFilter = false;
        }
    }

    @Override
    public void setSearchState(boolean isShowProgressIndicator, boolean isEmptyResult) {
        searchPanel.setSearchState(isShowProgressIndicator, isEmptyResult);
        searchPanel.updateStatus();
    }

    @Override
    public int search(String query, boolean caseSensitive, boolean wholeWord) {
        // Counts every category whose display string contains the query, plus every non-hidden
        // action whose description contains it. The test is a plain substring match. In
        // case-insensitive mode both sides are lowercased. For example, the query "row" against a
        // category "Rows" and two actions mentioning "Row" returns 3.
        int matchCount = 0;
        String finalQuery = caseSensitive ? query : query.toLowerCase();
        for (ActionCategory category : ActionCategory.values()) {
            String value = caseSensitive ? category.getDisplayString() : category.getDisplayString().toLowerCase();
            if (value.contains(finalQuery)) {
                matchCount++;
            }
        }
        for (UiAction action : UiAction.values()) {
            if (action.isHidden()) {
                continue;
            }
            String value = caseSensitive ? action.getDescription() : action.getDescription().toLowerCase();
            if (value.contains(finalQuery)) {
                matchCount++;
            }
        }
        // The selection is cleared before the expansion sync, so a row that the filter removes
        // does not stay selected.
        treeViewer.setSelection(StructuredSelection.EMPTY);
        syncExpansion();
        return matchCount;
    }

    @Override
    public void onSearchSubmitted() {
        // While a filter is active, focus goes back to the search field, because this page offers
        // no next or previous match navigation.
        if (searchPanel.isFilterActive()) {
            searchPanel.focusSearchField();
        }
    }

    @Override
    public boolean acceptsKey(int keyCode) {
        return true;
    }

    @Override
    public void clearSelection() {
        treeViewer.setSelection(StructuredSelection.EMPTY);
    }

    @Override
    public boolean supportsMatchNavigation() {
        return false;
    }

    @Override
    public void showNextMatch() {
    }

    @Override
    public void showPreviousMatch() {
    }

    @Override
    public boolean isFilterActive() {
        return searchPanel.isFilterActive();
    }

    @Override
    public String getSelectedText() {
        return "";
    }

    @Override
    public void fillContextMenu(Menu menu) {
    }

    @Override
    public void onFilterChanged(boolean noExpandCall) {
        // The rows are refreshed against the new filter text. When noExpandCall is true, expansion
        // is left as it is.
        treeViewer.refresh();
        if (!noExpandCall) {
            syncExpansion();
        }
    }

    @Override
    public boolean hasSearchFocus() {
        return searchPanel.hasSearchFocus();
    }

    /**
     * Joins the display strings of a category's path with " > ", in the order getPath returns
     * them. For example, a path of A then B becomes "A > B".
     */
    static String categoryPathText(ActionCategory it) {
        return it.getPath()
                .stream()
                .map(ActionCategory::getDisplayString)
                .collect(Collectors.joining(" > "));
    }

    /**
     * Hidden actions never appear. Without an active filter, all visible actions are returned in
     * UiAction.values() order. Otherwise ActionSearch narrows them by the search text.
     */
    final List<UiAction> filteredActions() {
        List<UiAction> filtered = Arrays.stream(UiAction.values())
                .filter(Predicate.not(UiAction::isHidden))
                .collect(Collectors.toList());

        if (!searchPanel.isFilterActive()) {
            return filtered;
        }

        return ActionSearch.filterByText(filtered, searchPanel.getSearchText());
    }

    /**
     * Returns each category lying on the path of any remaining action, once each and in natural
     * order. A category with no surviving action therefore drops out of the tree while filtering.
     */
    final List<ActionCategory> categories() {
        return this.filteredActions()
                .stream()
                .flatMap((it) -> it.getCategory().getPath().stream())
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }
}
