/*
 * Side panel that shows the aggregation pipeline under a bold "Pipeline flow" title. A StackLayout
 * switches between two children: a bordered message with an add-stage link for an empty pipeline,
 * and a four-column tree whose input is the controller's stage list. Tree events (double-click,
 * focus, expand, context menu, selection, keys) go to small listener classes that call back into
 * this panel and its controller. Shortcuts live in a ShortcutRegistry: the traverse listener keeps
 * bound keys from moving focus, and TreeKeyReleaseListener fires them through handleTraverse on
 * key release. Most shortcuts act on the stage found by getSelectedStage.
 */
package t3.eldanex.gui.aggregation;

import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.help.ShortcutRegistry;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

public class PipelineFlowPanel extends Composite {

    /**
     * Package-visible so the listener classes can reach the builder directly; it must be set
     * before createTreePanel runs, because that method reads its stage list.
     */
    AggregationBuilder controller;
    /**
     * Assigned only at the end of the constructor, after the tree panel exists; the traverse
     * listener and handleTraverse read it when events arrive, not when they are registered.
     */
    private ShortcutRegistry keyBindings;
    
    protected TreeViewer stageTree;
    protected Composite treePanel;
    protected Composite emptyPanel;
    
    /**
     * Holds which of treePanel and emptyPanel is on top; showEmptyPanel and showTreePanel are the
     * only places in this class that change it.
     */
    protected final StackLayout layout;
    protected final Composite container;
            
    public PipelineFlowPanel(Composite parent, AggregationBuilder controller) {
        super(parent, SWT.NONE);
        // Assigned before the child panels are built, because createTreePanel passes
        // controller.stages to the tree as its input.
        this.controller = controller;
        
        // Set layout
        setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(0, 0, 0, 0).columns(1).build());
        
        // Add title
        Label label = new Label(this, SWT.NONE);
        label.setText("Pipeline flow");
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(2, 5).build());

        // Builds a bold copy of the label's current font from its first FontData entry; if the
        // label reports no font data, it keeps its default font.
        FontData[] fdList = label.getFont().getFontData();
        if (fdList.length > 0) {
            Display d = Display.getDefault();
            FontData fd = fdList[0];
            final Font font = new Font(d, fd.getName(), fd.getHeight(), SWT.BOLD);
            label.setFont(font);
            // An SWT Font holds an operating-system resource, so it is disposed together with the
            // label that uses it.
            label.addDisposeListener(event -> {
                font.dispose();
            });
        }
        
        // Create content
        container = new Composite(this, SWT.NONE);
        // Grabs both directions so the stacked area fills everything below the title row.
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        layout = new StackLayout();
        container.setLayout(layout);

        // Both panels are created as children of the stacked container; only the one set as
        // topControl is visible.
        treePanel = createTreePanel(container);
        emptyPanel = createEmptyPanel(container);
        
        // Show empty panel, as pipeline is initially empty
        showEmptyPanel();
        
        // Configure key bindings
        keyBindings = createKeyBindings();
    }
    
    void showEmptyPanel() {
        layout.topControl = emptyPanel;
        // The container must be laid out again for StackLayout to show the new top control;
        // without this call the switch would not appear until some later layout pass.
        container.layout(true);
    }
    
    void showTreePanel() {
        layout.topControl = treePanel;
        container.layout(true);
    }
    
    /**
     * Maps a tree element to its stage: a StageEntry is returned as is, and a StageGroupNode
     * yields the stage it belongs to. Any other value, including null, gives null.
     */
    final StageEntry toStage(Object item) {
        StageEntry stage = null;

        if (item instanceof StageEntry) {
            stage = (StageEntry) item;
        } else if (item instanceof StageGroupNode) {
            StageGroupNode node = (StageGroupNode) item;
            stage = node.stage;
        }

        return stage;
    }
    
    /**
     * Returns the stage for the first selected path only, or null if nothing is selected or the
     * selection is not a TreeSelection.
     */
    StageEntry getSelectedStage() {
        StageEntry stage = null;
        
        final ISelection sel = stageTree.getSelection();
        if (sel instanceof TreeSelection) {
            TreeSelection treeSelection = (TreeSelection) sel;
            final TreePath[] paths = treeSelection.getPaths();
            if (paths != null && paths.length > 0) {
                // The first segment is the path's top-level element, so a selected child row
                // resolves to its top-level element; that element is returned only if it is a
                // StageEntry.
                Object item = paths[0].getFirstSegment();
                if (item instanceof StageEntry) {
                    stage = (StageEntry) item;
                }
            }
        }
        
        return stage;
    }
    
    private Composite createEmptyPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.BORDER);
        // Three-column grid: the full-width top and bottom fillers grab extra height to center the
        // content vertically, and the two fillers beside the link grab extra width to center it
        // horizontally.
        panel.setLayout(GridLayoutBuilder.create().columns(3).spacing(0, 0).margins(1, 1, 1, 1).build());
        
        // Add an empty filler
        Label filler = new Label(panel, SWT.NONE);
        // Spans all three columns, so this filler takes a whole row of its own.
        filler.setLayoutData(GridDataBuilder.create().span(3, 1).grab(true, true).build());
        
        // Add icon message
        Label iconLabel = new Label(panel, SWT.NONE);
        iconLabel.setImage(IconPaths.getImage(IconNames.Info));
        iconLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(3, 1).grab(true, false).build());
        iconLabel.setAlignment(SWT.CENTER);

        Label filler2 = new Label(panel, SWT.NONE);
        // The fillers on either side of the link share spare width equally, because the link
        // itself does not grab.
        filler2.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        // Add link to add a new stage
        Link link = new Link(panel, SWT.WRAP);
        link.setLayoutData(GridDataBuilder.create().grab(false, false).build());
        link.setText("Your pipeline is currently empty. To get started, <a>add a new stage</a>.");
        // Clicking "add a new stage" calls controller.addStage through AddStageLinkListener.
        link.addSelectionListener(new AddStageLinkListener(this));
        
        Label filler3 = new Label(panel, SWT.NONE);
        filler3.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        
        // Add an empty filler
        Label filler4 = new Label(panel, SWT.NONE);
        filler4.setLayoutData(GridDataBuilder.create().span(3, 1).grab(true, true).build());
        
        return panel;
    }
    
    private Composite createTreePanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        // The viewer wraps the tree created by WidgetFactory; the listeners below are attached to
        // that widget through stageTree.getTree().
        Tree tree = (Tree) WidgetFactory.TREE.createWidget(panel);
        stageTree = new TreeViewer(tree);
        
        // Add double-click listener to focus stage
        stageTree.getTree().addMouseListener(new StageDoubleClickListener(this));
        // Records the stages area as the controller's focused area whenever the tree gains focus.
        stageTree.getTree().addFocusListener(new TreeFocusListener(this));

        // Create popup menu
        Menu menu = new Menu(stageTree.getTree());
        stageTree.getTree().setMenu(menu);
        
        // Add the stage number column
        TreeViewerColumn number = new TreeViewerColumn(stageTree, SWT.NONE);
        number.getColumn().setText("Stage #");
        number.getColumn().setResizable(true);
        number.setLabelProvider(new StageNumberLabelProvider(this));

        // Add the operator column
        TreeViewerColumn operator = new TreeViewerColumn(stageTree, SWT.NONE);
        operator.getColumn().setText("Operator");
        operator.getColumn().setResizable(true);
        operator.setLabelProvider(new OperatorLabelProvider(this));
        
        // Add the specification column
        TreeViewerColumn specification = new TreeViewerColumn(stageTree, SWT.NONE);
        specification.getColumn().setText("Specification");
        specification.getColumn().setResizable(true);
        specification.setLabelProvider(new SpecificationLabelProvider(this));

        // Add tree listener
        stageTree.getTree().addTreeListener(new TreeExpandListener(this));

        // Add an untitled details column
        TreeViewerColumn details = new TreeViewerColumn(stageTree, SWT.NONE);
        details.getColumn().setResizable(true);
        details.setLabelProvider(new StageDetailLabelProvider(this));
        
        // TreeColumnLayout shares the width by weights 1:2:9:4, out of 16 in total; for example,
        // an 800-pixel panel gives 50, 100, 450 and 200 pixels to number, operator, specification
        // and details.
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(number.getColumn(), new ColumnWeightData(1, true));
        layout.setColumnData(operator.getColumn(), new ColumnWeightData(2, true));        
        layout.setColumnData(specification.getColumn(), new ColumnWeightData(9, true));
        layout.setColumnData(details.getColumn(), new ColumnWeightData(4, true));
        
        // TreeColumnLayout must be the layout of the composite that directly holds the tree, which
        // is why the tree gets a panel of its own.
        panel.setLayout(layout);
        
        // Set the content provider
        stageTree.setContentProvider(new StageContentProvider());
                
        // Set the model
        stageTree.setInput(controller.stages);

        // Add popup menu listener
        menu.addMenuListener(new TreeMenuListener(this, menu));

        // Add selection listener
        stageTree.addSelectionChangedListener(e -> {
            // Each selection change in the tree is reported to the controller, with no details of
            // the selection.
            controller.onSelectionChanged();
        });
        
        // Add key bindings
        stageTree.getTree().addKeyListener(new TreeKeyReleaseListener(this));
        // On a traverse key, such as Tab or Return, that is bound as a shortcut, setting doit to
        // false cancels focus traversal, so SWT delivers the key to the tree as a key event and
        // TreeKeyReleaseListener can fire it. Unbound keys traverse as usual.
        stageTree.getTree().addTraverseListener(e -> {
            if (e.doit) {
                if (keyBindings.isKeyBound(e.keyCode, e.stateMask)) {
                    e.doit = false;
                }
            }
        });

        return panel;
    }
    
    void handleTraverse(KeyEvent event) {
        if (event.doit) {
            // Fires the action bound to the key and modifier mask, if any, and marks the event as
            // consumed when an action ran.
            boolean handled = keyBindings.fireKey(event.keyCode, event.stateMask);
            if (handled) {
                event.doit = false;
            }
        }
    }
    
    /**
     * Runs the consumer only when a stage is selected; with no selection the shortcut does
     * nothing.
     */
    private void withSelectedStage(Consumer consumer) {
        final StageEntry stage = getSelectedStage();
        if (stage != null) {
            consumer.accept(stage);
        }
    }
    
    private ShortcutRegistry createKeyBindings() {
        ShortcutRegistry keyBindings = new ShortcutRegistry();
        // Remove, show input, show output and move up or down all act on the selected stage
        // through withSelectedStage; run and add do not need a selection.
        keyBindings.bindShortcut(t3.utils.help.UiAction.GENERAL_REMOVE_ITEM).execute(() -> withSelectedStage((Consumer<StageEntry>) stage -> {
            controller.removeStage(stage, false);
        }));
        keyBindings.bindShortcut(t3.utils.help.UiAction.AGGREGATION_RUN_PIPELINE).execute(() -> controller.runPipeline());
        keyBindings.bindShortcut(t3.utils.help.UiAction.AGGREGATION_SHOW_INPUT_TO_STAGE).execute(() -> withSelectedStage((Consumer<StageEntry>) stage -> {
            // Shows the stage's input, then focuses the same stage by its index; the output
            // shortcut below follows the same order.
            controller.showStageInput(stage.getIndex());
            controller.focusStage(stage.getIndex());
        }));
        keyBindings.bindShortcut(t3.utils.help.UiAction.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).execute(() -> withSelectedStage((Consumer<StageEntry>) stage -> {
            controller.showStageOutput(stage.getIndex());
            controller.focusStage(stage.getIndex());
        }));
        keyBindings.bindShortcut(t3.utils.help.UiAction.AGGREGATION_ADD_NEW_STAGE).execute(() -> controller.addStage());
        keyBindings.bindShortcut(t3.utils.help.UiAction.AGGREGATION_MOVE_STAGE_DOWN).execute(() -> withSelectedStage((Consumer<StageEntry>) stage -> {
            controller.moveDown(stage, false);
        }));
        keyBindings.bindShortcut(t3.utils.help.UiAction.AGGREGATION_MOVE_STAGE_UP).execute(() -> withSelectedStage((Consumer<StageEntry>) stage -> {
            controller.moveUp(stage, false);
        }));
        
        // The registry returned here is what both the traverse listener and handleTraverse
        // consult.
        return keyBindings;
    }
}
