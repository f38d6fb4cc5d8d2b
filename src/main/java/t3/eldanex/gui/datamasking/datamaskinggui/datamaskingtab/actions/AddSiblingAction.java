/*
 * Adds a new mapping beside the selected node, under that node's parent, through a MaskingDialog,
 * with undo and redo. execute hands addSiblingField to the composite's AsyncExecutor. Unlike
 * adding a child, it needs a selected node and has no focused-node fallback. createSiblingMapping
 * builds the node under the parent and, on OK, attaches and configures it. Each success pushes a
 * pair of selected node and sibling onto this instance's UndoHistory. undo and redo then detach or
 * reattach the sibling and log against the node that was selected.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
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
 * Add a new mapping as a sibling of the currently selected node
 */
public class AddSiblingAction implements UndoableAction {

    /**
     * Random at class load, so it differs between runs; it serves only as an in-process key for
     * presenter.executeAction.
     */
    public static final UUID ID = UUID.randomUUID();

    private final Composite composite;
    /**
     * Stores pairs rather than bare nodes; the first element is used only for log messages.
     */
    private final UndoHistory history = new UndoHistory();

    public static AddSiblingAction of(Composite composite) {
        return new AddSiblingAction(composite);
    }

    private AddSiblingAction(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        // As in adding a child, the flag holds addSiblingField's result only if the executor has
        // run the task before get() is called.
        AtomicBoolean needsRefresh = new AtomicBoolean(false);
        ((AsyncExecutor) composite).execute(() -> needsRefresh.set(addSiblingField()));
        return needsRefresh.get();
    }

    private boolean addSiblingField() {
        ContainerNode selectedNode = ((ModelProvider) composite).getModel().getSelectedNode();
        // No focused-node fallback: without a selection no dialog opens and the result is false.
        if (selectedNode == null) return false;
        Optional<ContainerNode> optional = createSiblingMapping(selectedNode);
        if (!optional.isPresent()) return false;

        ContainerNode sibling = optional.get();

        // The selected node is stored beside the sibling, so undo and redo log the same field name
        // as this step.
        history.push(Pair.create(selectedNode, sibling));

        MessageLog.log(LogMessage.withFieldId("Add sibling field '" + sibling.getMapping().getName() + "'",
                selectedNode.getMapping().getName()));
        return true;
    }

    protected Optional<ContainerNode> createSiblingMapping(ContainerNode selectedNode) {

        if (selectedNode == null) return Optional.empty();

        // The parent's mapping, not the selected node's, is checked and used as the base, so the
        // parent must be a container. The menu and shortcut enable this action only for a non-root
        // node.
        SqlMapping mapping = selectedNode.getParent().getMapping();

        if (!(mapping.getType() instanceof ContainerType)) return Optional.empty();

        // -- DIALOG --
        SqlMapping scratchMap = new SqlMapping(mapping, "", MappingKind.DEFAULT); // A new mapping
        ContainerNode parent = selectedNode.getParent();
        // The sibling starts with the scratch mapping and is handed to the dialog before it is
        // attached to the parent.
        ContainerNode sibling = new ContainerNode(parent, scratchMap);

        MaskingDialog dlg = new MaskingDialog(composite.getShell(),
                sibling,
                false,
                ((SettingsProvider) composite).getSettings().getDefaultConfig()
        );

        // On OK, the final mapping is built from the parent's mapping with the dialog's name and
        // type.
        if (dlg.open() == Window.OK) {
            String name = dlg.getName();
            MappingType type = dlg.getType();
            MaskingMode mode = dlg.getMode();
            MaskingConfig config = dlg.getConfig();

            SqlMapping newMapping = new SqlMapping(mapping, name, type);

            // After attaching, the sibling is configured. Any non-container type is masked
            // regardless of mode, while a container type is masked only when its mode is not
            // NOT_MASKED.
            parent.addChild(sibling);

            // Configure
            sibling.setName(dlg.getDisplayName())
                    .setMapping(newMapping)
                    .setMode(mode)
                    .setConfig(config)
                    .setMasked(!(dlg.getType() instanceof ContainerType) || mode != MaskingMode.NOT_MASKED);

            ((ModelProvider) composite).getModel().addNode(sibling);
        } else {
            parent.removeChild(sibling); // Remove again if user cancels
            return Optional.empty();
        }
        // Only this path returns a node; every other path returns empty, so addSiblingField
        // records and logs nothing.
        return Optional.of(sibling);
    }

    @Override
    public void undo() {
        ((AsyncExecutor) composite).execute(this::undoAddSibling);
    }

    private void undoAddSibling() {
        final Optional<Pair<ContainerNode, ContainerNode>> optional = history.undo();
        if (optional.isEmpty()) return;

        final ContainerNode original = optional.get().getFirst();
        final ContainerNode sibling = optional.get().getSecond();
        final ContainerNode parent = sibling.getParent();

        // The parent is set back after removal because redoAddSibling reads the node to reattach
        // to from sibling.getParent().
        parent.removeChild(sibling);
        sibling.setParent(parent);

        MessageLog.log(LogMessage.withFieldId("Undo: Add sibling field '"
                        + sibling.getMapping().getName() + "'",
                original.getMapping().getName()));
    }

    @Override
    public void redo() {
        ((AsyncExecutor) composite).execute(this::redoAddSibling);
    }

    private void redoAddSibling() {
        final Optional<Pair<ContainerNode, ContainerNode>> optional = history.redo();
        if (optional.isEmpty()) return;

        // original is read only for the log line below.
        final ContainerNode original = optional.get().getFirst();
        final ContainerNode sibling = optional.get().getSecond();
        final ContainerNode parent = sibling.getParent();

        parent.addChild(sibling);

        MessageLog.log(LogMessage.withFieldId("Redo: Add sibling field '"
                        + sibling.getMapping().getName() + "'",
                original.getMapping().getName()));
    }
}
