/*
 * Builds the masking tree's context menu and keyboard shortcuts from one set of selection rules.
 * installMenu attaches an empty menu whose MenuShownListener calls populateMenu on every opening,
 * so the items are rebuilt from the current selection rather than kept. populateMenu and the
 * private canEditSingle and canAddChild checks apply the same conditions. Most actions need a
 * single non-root node, adding a child also needs a container-typed mapping, and removal needs any
 * non-root node. bindShortcuts pairs those conditions with presenter actions plus undo and redo,
 * and bindDoubleClick hooks the viewer's double-click.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveAction;
import t3.utils.gui.ExtendedMenuItem;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.help.ActionBinder;
import t3.utils.help.ShortcutHelper;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.UiAction;
import t3.utils.sqlexport.model.ContainerType;

/**
 * Menu installation and refresh
 * Shortcut binding for all data masking actions
 */
public class TreeMenus {

    /**
     * Holds no state; every member is static.
     */
    protected TreeMenus() {
    }

    /**
     * Creates the empty Menu and the listener that fills it; populateMenu later reads this same
     * menu back through the tree.
     */
    protected static void installMenu(MaskingPresenter presenter, MaskingView view) {
        Tree tree = view.getTreeViewer().getTree();
        tree.setMenu(new Menu(tree));
        tree.getMenu().addMenuListener(new MenuShownListener(presenter, view));
    }

    static void populateMenu(MaskingPresenter presenter, MaskingView view) {
        Menu menu = view.getTreeViewer().getTree().getMenu();
        // Old items are disposed first because the menu is rebuilt on every show; otherwise each
        // opening would append another six items.
        for (MenuItem item : menu.getItems()) item.dispose();

        List<ContainerNode> selected = view.getSelectedNodes();
        // With nothing selected the menu is left empty.
        if (selected.isEmpty()) return;

        // Only the first selected node is checked for root and type. For example, selecting a
        // field and then the root gives node = field, but singleSelected is false, so the main
        // actions stay off while Remove is on.
        ContainerNode node = selected.get(0);
        boolean singleSelected = selected.size() == 1;
        boolean enableMainActions = !node.isRoot() && singleSelected;
        // Add child also needs the node's mapping type to be a ContainerType; a leaf field gets
        // Edit and Add sibling but not Add child.
        boolean enableAddChildMappingAction = enableMainActions && node.getMapping().getType() instanceof ContainerType;
        // Remove is enabled if any selected node is not the root, even when several are selected.
        boolean enableRemoveAction = selected.stream().anyMatch(n -> !n.isRoot());

        MenuItem item;

        // Each item gets text, an icon, the accelerator for its UiAction, a listener that runs the
        // matching presenter action, and an enabled flag. Items are built even when disabled, so
        // all six always appear.
        item = new ExtendedMenuItem(menu, SWT.PUSH);
        item.setText("Edit");
        item.setImage(IconPaths.getImage(IconNames.Edit));
        ShortcutHelper.bindAccelerator(item, UiAction.DATA_MASKING_EDIT_MASK);
        item.addSelectionListener(new EditMaskListener(presenter));
        item.setEnabled(enableMainActions);

        item = new ExtendedMenuItem(menu, SWT.PUSH);
        item.setText("Add child");
        item.setImage(IconPaths.getImage(IconNames.AddChildMapping));
        ShortcutHelper.bindAccelerator(item, UiAction.DATA_MASKING_ADD_CHILD);
        item.addSelectionListener(new AddChildListener(presenter));
        item.setEnabled(enableAddChildMappingAction);

        item = new ExtendedMenuItem(menu, SWT.PUSH);
        item.setText("Add sibling");
        item.setImage(IconPaths.getImage(IconNames.AddSiblingMapping));
        ShortcutHelper.bindAccelerator(item, UiAction.DATA_MASKING_ADD_SIBLING);
        item.addSelectionListener(new AddSiblingListener(presenter));
        item.setEnabled(enableMainActions);

        item = new ExtendedMenuItem(menu, SWT.PUSH);
        item.setText("Move up");
        item.setImage(IconPaths.getImage(IconNames.MoveUp));
        ShortcutHelper.bindAccelerator(item, UiAction.DATA_MASKING_MOVE_UP);
        item.addSelectionListener(new MoveUpListener(presenter));
        item.setEnabled(enableMainActions);

        item = new ExtendedMenuItem(menu, SWT.PUSH);
        item.setText("Move down");
        item.setImage(IconPaths.getImage(IconNames.MoveDown));
        ShortcutHelper.bindAccelerator(item, UiAction.DATA_MASKING_MOVE_DOWN);
        item.addSelectionListener(new MoveDownListener(presenter));
        item.setEnabled(enableMainActions);

        item = new ExtendedMenuItem(menu, SWT.PUSH);
        item.setText("Remove");
        item.setImage(IconPaths.getImage(IconNames.Delete));
        // Remove uses the general remove shortcut rather than a data-masking one, and it is the
        // only item that can be enabled for a multi-selection.
        ShortcutHelper.bindAccelerator(item, UiAction.GENERAL_REMOVE_ITEM);
        item.addSelectionListener(new RemoveListener(presenter));
        item.setEnabled(enableRemoveAction);
    }

    /**
     * Same test as enableMainActions in populateMenu; the empty check comes first so get(0) cannot
     * throw.
     */
    private static boolean canEditSingle(List<ContainerNode> selected) {
        if (selected.isEmpty()) return false;
        ContainerNode node = selected.get(0);
        boolean single = selected.size() == 1;
        return !node.isRoot() && single;
    }

    /**
     * Same test as enableAddChildMappingAction in populateMenu, so the shortcut and the menu item
     * agree on when a child can be added.
     */
    private static boolean canAddChild(List<ContainerNode> selected) {
        if (selected.isEmpty()) return false;
        ContainerNode node = selected.get(0);
        boolean single = selected.size() == 1;
        return !node.isRoot()
                && single
                && node.getMapping().getType() instanceof ContainerType;
    }

    // ------- Shortcut Wiring -------

    static void bindShortcuts(MaskingPresenter presenter, MaskingView view) {
        // Each binding pairs a UiAction with a condition and a presenter call. The conditions are
        // lambdas, so view.getSelectedNodes() is read each time one is checked, not once here.
        ShortcutRegistry reg = new ShortcutRegistry();

        // Add Child
        reg.bindShortcut(UiAction.DATA_MASKING_ADD_CHILD)
                .enabledWhen(() -> canAddChild(view.getSelectedNodes()))
                .execute(() -> presenter.executeAction(AddChildAction.ID));

        // Add Sibling
        reg.bindShortcut(UiAction.DATA_MASKING_ADD_SIBLING)
                .enabledWhen(() -> canEditSingle(view.getSelectedNodes()))
                .execute(() -> presenter.executeAction(AddSiblingAction.ID));

        // Edit Mask
        reg.bindShortcut(UiAction.DATA_MASKING_EDIT_MASK)
                .enabledWhen(() -> canEditSingle(view.getSelectedNodes()))
                .execute(() -> presenter.executeAction(EditMaskAction.ID));

        // Move Up
        reg.bindShortcut(UiAction.DATA_MASKING_MOVE_UP)
                .enabledWhen(() -> canEditSingle(view.getSelectedNodes()))
                .execute(() -> presenter.executeAction(MoveUpAction.ID));

        // Move Down
        reg.bindShortcut(UiAction.DATA_MASKING_MOVE_DOWN)
                .enabledWhen(() -> canEditSingle(view.getSelectedNodes()))
                .execute(() -> presenter.executeAction(MoveDownAction.ID));

        // Remove
        reg.bindShortcut(UiAction.GENERAL_REMOVE_ITEM)
                .enabledWhen(() -> view.getSelectedNodes().stream().anyMatch(n -> !n.isRoot()))
                .execute(() -> presenter.executeAction(RemoveAction.ID));

        // Undo
        reg.bindShortcut(UiAction.GENERAL_UNDO)
                .enabledWhen(() -> presenter.canUndo())
                .execute(presenter::undo);

        // Redo
        reg.bindShortcut(UiAction.GENERAL_REDO)
                .enabledWhen(() -> presenter.canRedo())
                .execute(presenter::redo);

        // Attaches the registry, with its eight bindings, to the tree control.
        ActionBinder.attach(view.getTreeViewer().getTree(), reg);
    }

    /**
     * Double-clicks go to DataMaskingDoubleClickListener with the presenter; this is the one hook
     * in the class made on the JFace viewer rather than on the SWT tree.
     */
    public static void bindDoubleClick(MaskingPresenter presenter, MaskingView view) {
        view.getTreeViewer().addDoubleClickListener(new DataMaskingDoubleClickListener(presenter));
    }

}
