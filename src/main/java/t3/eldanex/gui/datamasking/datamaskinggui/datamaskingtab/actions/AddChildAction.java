/*
 * Adds a child mapping under a container node through a MaskingDialog, and lets that addition be
 * undone and redone. execute runs addChildField through the composite's AsyncExecutor; it picks
 * the selected node, or else the focused node. createChildMapping shows the dialog and, on OK,
 * attaches and configures the new ContainerNode, which is then pushed onto this instance's
 * UndoHistory. undo and redo take entries from that history to detach or reattach the child,
 * logging each step. The composite is cast to AsyncExecutor, ModelProvider and SettingsProvider,
 * so it must implement all three.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.AsyncExecutor;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.LogMessage;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MessageLog;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SettingsProvider;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.fixednumber.MaskingDialog;
import t3.utils.sqlexport.model.ContainerType;
import t3.utils.sqlexport.model.MappingKind;
import t3.utils.sqlexport.model.MappingType;
import t3.utils.sqlexport.model.SqlMapping;

/**
 * Add a new child mapping to the currently selected mapping
 * if the selected mapping is a container
 */
public class AddChildAction implements UndoableAction {

    /**
     * Random at class load, so it differs between runs; it only serves as an in-process key, as in
     * presenter.executeAction(AddChildAction.ID).
     */
    public static final UUID ID = UUID.randomUUID();

    private final Composite composite;
    /**
     * Holds the children this instance added; undo and redo reach only nodes pushed here, so a new
     * instance starts with an empty history.
     */
    private final UndoHistory history = new UndoHistory();

    public static AddChildAction of(Composite composite) {
        return new AddChildAction(composite);
    }

    private AddChildAction(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        // The flag is read right after the executor call returns, so it carries addChildField's
        // result only if the task has run by then; otherwise execute reports false.
        AtomicBoolean needsRefresh = new AtomicBoolean(false);
        ((AsyncExecutor) composite).execute(() -> needsRefresh.set(addChildField()));
        return needsRefresh.get();
    }

    private boolean addChildField() {
        ContainerNode selectedNode = ((ModelProvider) composite).getModel().getSelectedNode();
        if (selectedNode == null) {
            // Falls back to the focused node when nothing is selected; with neither, no dialog
            // opens and the result is false.
            selectedNode = ((ModelProvider) composite).getModel().getFocusedNode();
            if (selectedNode == null) return false;
        }
        Optional<ContainerNode> optional = createChildMapping(selectedNode);
        if (!optional.isPresent()) return false;

        ContainerNode child = optional.get();
        // Only a confirmed child is recorded, so a cancelled dialog leaves the history unchanged.
        history.push(child);

        MessageLog.log(LogMessage.withFieldId("Add child field '" + child.getMapping().getName() + "'",
                child.getParent().getMapping().getName()));
        return true;
    }

    @Override
    public void undo() {
        ((AsyncExecutor) composite).execute(this::undoAddChild);
    }

    private void undoAddChild() {
        final Optional<ContainerNode> optional = history.undo();
        if (optional.isEmpty()) return;

        final ContainerNode child = optional.get();
        final ContainerNode parent = child.getParent();

        // The parent is set back after removal because redoAddChild finds the node to reattach to
        // through child.getParent().
        parent.removeChild(child);
        child.setParent(parent);

        MessageLog.log(LogMessage.withFieldId("Undo: Add child field '"
                        + child.getMapping().getName() + "'",
                child.getParent().getMapping().getName()));
    }

    @Override
    public void redo() {
        ((AsyncExecutor) composite).execute(this::redoAddChild);
    }

    private void redoAddChild() {
        final Optional<ContainerNode> optional = history.redo();
        if (optional.isEmpty()) return;

        final ContainerNode child = optional.get();
        final ContainerNode parent = child.getParent();

        parent.addChild(child);

        MessageLog.log(LogMessage.withFieldId("Redo: Add child field '"
                        + child.getMapping().getName() + "'",
                child.getParent().getMapping().getName()));
    }

    protected Optional<ContainerNode> createChildMapping(ContainerNode selectedNode) {

        if (selectedNode == null) return Optional.empty();

        SqlMapping mapping = selectedNode.getMapping();

        // Only container-typed mappings take children; for any other type no dialog opens.
        if (!(mapping.getType() instanceof ContainerType)) return Optional.empty();

        // -- DIALOG --
        SqlMapping scratchMap = new SqlMapping(mapping, "", MappingKind.DEFAULT); // A new mapping
        // The child is created with the selected node as its parent before the dialog opens,
        // because the dialog is given this node to edit. The scratch mapping has an empty name and
        // default kind until OK.
        ContainerNode child = new ContainerNode(selectedNode, scratchMap);

        MaskingDialog dlg = new MaskingDialog(composite.getShell(),
                child,
                false,
                ((SettingsProvider) composite).getSettings().getDefaultConfig()
        );
        // On OK, the dialog's name and type build the final mapping, again based on the selected
        // node's mapping.
        if (dlg.open() == Window.OK) {
            String name = dlg.getName();
            MappingType type = dlg.getType();
            MaskingMode mode = dlg.getMode();
            MaskingConfig config = dlg.getConfig();

            SqlMapping newMapping = new SqlMapping(mapping, name, type);

            // After attaching, the child is configured. masked is true for any non-container type,
            // whatever the mode. A container type is masked unless its mode is NOT_MASKED. For
            // example, a container with NOT_MASKED gives false, and a container with any other
            // mode gives true.
            selectedNode.addChild(child); // Add real mapping as child now

            // Configure
            child.setName(dlg.getDisplayName())
                    .setMapping(newMapping)
                    .setMode(mode)
                    .setConfig(config)
                    .setMasked(!(dlg.getType() instanceof ContainerType) || mode != MaskingMode.NOT_MASKED);

            ((ModelProvider) composite).getModel().addNode(child);
        } else {
            selectedNode.removeChild(child); // Remove again if user cancels
            return Optional.empty();
        }
        // Every early return and the cancel path give an empty Optional, which makes addChildField
        // skip history and logging.
        return Optional.of(child);
    }

}
