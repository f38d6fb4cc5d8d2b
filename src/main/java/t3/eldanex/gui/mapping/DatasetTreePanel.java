/*
 * A three-column tree showing a DataTree's dataset structure: each context, the datasets joined to
 * it, and the array fields that open nested contexts. setQuery wraps the tree and the current
 * display mode in a TreeInput for the viewer, and the TreeNode classes at the end model the rows,
 * with RootNode listing joins before arrays and each ArrayNode holding one nested RootNode.
 * populateMenu builds the context menu from the single selected row, and its items call consumers
 * the owner installs through the setters; these start as no-ops.
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.eldanex.gui.MenuBuilder;
import app.eldanex.gui.MenuPopulator;
import mongo.utils.Defaults;
import mongo.utils.Platform;
import t3.utils.dataset.DataTree;
import t3.utils.dataset.DatasetContext;
import t3.utils.dataset.JoinCondition;
import t3.utils.dataset.JoinDefinition;
import t3.utils.ai.validation.ErrorCheckerFactory;
import t3.utils.gui.EditorActivation;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.tabs.WidgetFactory;

class DatasetTreePanel extends Composite {
  
  final TreeViewer treeViewer;
  
  private DataTree query;
  /**
   * Menu callbacks default to no-ops so an item chosen before the owner installs a handler does
   * nothing rather than failing.
   */
  private BiConsumer onEditDataset = Defaults.noopBiConsumer ();
  private Consumer onEditArray = Defaults.noopConsumer ();
  private Consumer onEditRoot = Defaults.noopConsumer ();
  private Runnable onDefault = Defaults.noopRunnable ();
  BiConsumer onJoinChanged = Defaults.noopBiConsumer ();
  
  /**
   * Copied into each TreeInput at setQuery time; EMPTY until the owner sets one.
   */
  private ErrorCheckerFactory displayMode = ErrorCheckerFactory.EMPTY;
  
  public DatasetTreePanel (Composite parent, int style) {
    super (parent, style);
    TreeColumnLayout treeLayout = new TreeColumnLayout ();
    setLayout (treeLayout);
    
    Tree tree = (Tree) WidgetFactory.TREE.createWidget (this);
    
    // replace the default erase handler with the themed one
    if (Platform.isWindows () && ThemeManager.CURRENT.isCustomTheme ()) {
      // Treats the first registered EraseItem listener as the default one, so the widget factory
      // must have added at least one, or indexing the empty array throws.
      Listener prev = tree.getListeners (SWT.EraseItem)[0];
      tree.removeListener (SWT.EraseItem, prev);
      tree.addListener (SWT.EraseItem, new ThemeEraseListener (this));
    }
    
    treeViewer = new TreeViewer (tree);
    // Hash lookup matches elements to items through equals and hashCode; TreeNode does not
    // override them, so nodes are matched by identity.
    treeViewer.setUseHashlookup (true);
    
    TreeViewerColumn column = new TreeViewerColumn (treeViewer, SWT.NONE);
    treeLayout.setColumnData (column.getColumn (), new ColumnWeightData (1));
    column.getColumn ().setText ("Table/Query");
    column.setLabelProvider (new TableNameLabelProvider (this));
    
    TreeViewerColumn column2 = new TreeViewerColumn (treeViewer, SWT.NONE);
    treeLayout.setColumnData (column2.getColumn (), new ColumnWeightData (1));
    column2.getColumn ().setText ("Alias");
    column2.setLabelProvider (new AliasLabelProvider (this));
    column2.setEditingSupport (new AliasEditingSupport (this, treeViewer));
    
    TreeViewerEditor.create (treeViewer, new EditorActivation (treeViewer), 40);
    
    TreeViewerColumn joinColumn = new TreeViewerColumn (treeViewer, SWT.NONE);
    treeLayout.setColumnData (joinColumn.getColumn (), new ColumnWeightData (1));
    joinColumn.getColumn ().setText ("Joined on");
    joinColumn.setLabelProvider (new JoinedOnLabelProvider (this));
    
    treeViewer.setContentProvider (new TreeContentProvider ());
    
    // Lets the column label providers supply per-cell tool tips.
    ColumnViewerToolTipSupport.enableFor (treeViewer);
    
    // extra room after each cell's measured width
    int pad = 12;
    // Adds pad pixels to every measured cell width so packed columns leave room beyond the text;
    // an 80-pixel label measures as 92.
    tree.addListener (SWT.MeasureItem, event -> {
      if (event.type == SWT.MeasureItem) {
        event.width += pad;
      }
    });
    
    // The menu starts empty; it is handed with this panel to TreeMenuShownListener, and
    // populateMenu fills it.
    Menu menu = new Menu (tree);
    tree.setMenu (menu);
    menu.addMenuListener (new TreeMenuShownListener (this, menu));
  }
  
  /**
   * With one join row selected, offers its context and definition to onEditDataset; the top
   * context offers onEditRoot, and a context nested under an array offers that array to
   * onEditArray. With no or several rows selected, node is null and no item is added.
   */
  final void populateMenu (Menu menu) {
    MenuBuilder builder = new MenuBuilder ();
    
    builder.startNewSection ();
    
    TreeNode node = getSelectedNode ();
    
    if (node instanceof DatasetNode) {
      JoinDefinition jDef = ((DatasetNode) node).definition;
      builder.addEnabledItem ("&Edit dataset properties", () -> onEditDataset.accept (node.getSource (), jDef));
    }
    
    // A RootNode without a parent is the top-level context.
    if (node instanceof RootNode && node.parent == null) {
      builder.addEnabledItem ("&Edit root dataset properties", () -> onEditRoot.accept (node.getSource ()));
    }
    
    if (node instanceof RootNode && node.parent instanceof ArrayNode) {
      // This is the model array held by the parent row, not the row itself.
      t3.utils.dataset.ArrayNode dataset = ((ArrayNode) node.getParentNode ()).array;
      builder.addEnabledItem ("&Edit array dataset properties", () -> onEditArray.accept (dataset));
    }
    
    builder.startNewSection ();
    // Old items are cleared first so repeated openings do not stack duplicates.
    MenuPopulator.clearMenu (menu);
    MenuPopulator.populateMenu (menu, builder);
  }
  
  /**
   * Takes effect at the next setQuery, which copies it into a new TreeInput; the current input
   * keeps its mode.
   */
  public void setDisplayMode (ErrorCheckerFactory mode) {
    displayMode = mode;
  }
  
  public void setQuery (DataTree query) {
    this.query = query;
    // expandAll shows every nested row at once.
    treeViewer.setInput (new TreeInput (query, displayMode));
    treeViewer.expandAll ();
  }
  
  /**
   * Swaps the context on the existing input rather than building a new one, so the rows stay and
   * only their columns refresh. Nothing happens before setQuery or when ctx is the same object
   * already set.
   */
  public void setFilter (DatasetContext ctx) {
    TreeInput input = (TreeInput) treeViewer.getInput ();
    
    if (input == null)
      return;
    
    if (input.context == ctx)
      return;
    
    input.context = ctx;
    refreshColumns ();
  }
  
  
  /**
   * Expansion runs before packing so widths also fit the rows of nested levels.
   */
  public void refreshColumns () {
    treeViewer.refresh ();
    treeViewer.expandAll ();
    
    for (TreeColumn col : treeViewer.getTree ().getColumns ())
      col.pack ();
  }
  
  /**
   * Menu items read these fields when chosen, so a new handler applies even to a menu already
   * built.
   */
  public void setOnEditArray (Consumer onEditArray) {
    this.onEditArray = onEditArray;
  }
  
  public void setOnEditRoot (Consumer onEditRoot) {
    this.onEditRoot = onEditRoot;
  }
  
  public void setOnEditDataset (BiConsumer onEditDataset) {
    this.onEditDataset = onEditDataset;
  }
  
  public void setOnDefault (Runnable onDefault) {
    this.onDefault = onDefault;
  }
  
  public void setOnJoinChanged (BiConsumer onJoinChanged) {
    this.onJoinChanged = onJoinChanged;
  }
  
  /**
   * Returns null unless exactly one row is selected.
   */
  private TreeNode getSelectedNode () {
    List selectedNodes = getSelectedNodes ();
    
    if (selectedNodes.size () != 1) {
      return null;
    } else {
      return (TreeNode) selectedNodes.get (0);
    }
  }
  
  private List getSelectedNodes () {
    List nodes = new ArrayList<> ();
    
    for (TreeNode node : (List<TreeNode>) treeViewer.getStructuredSelection ().toList ()) {
      nodes.add (node);
    }
    
    return nodes;
  }
  
  /**
   * Gives the context and dataset of a selected join row, or null for any other row or without a
   * single selection.
   */
  public Pair getSelectedPair () {
    TreeNode node = getSelectedNode ();
    
    if (node instanceof JoinNode) {
      return new Pair<> (node.getSource (), ((JoinNode) node).getDataset ());
    } else {
      return null;
    }
  }
  
  /**
   * The parent side uses each condition's alias name and the child side its column name; parent
   * orders, child items and one condition with alias id and column order_id give "orders.id =
   * items.order_id", and a second condition follows after " AND ".
   */
  static String buildJoinCondition (String parentName, String childName, List joinConditions) {
    if (joinConditions.isEmpty ())
      return "No join condition specified";
    
    return ((List<JoinCondition>) joinConditions).stream ()
        .map (x -> String.format ("%s.%s = %s.%s", parentName, x.getAliasName (), childName, x.getColumnName ()))
        .collect (Collectors.joining (" AND "));
  }
  
  

  /**
   * A row of the dataset tree: a context with its dataset, a join of it, or an array field whose
   * nested context reads further rows.
   */
  abstract static class TreeNode {
    final TreeNode parent;

    TreeNode (TreeNode parent) {
      this.parent = parent;
    }

    /** The context the row belongs to. */
    abstract DatasetContext getSource ();

    TreeNode getParentNode () {
      return parent;
    }

    /**
     * Leaf by default; a DatasetNode keeps this.
     */
    List<TreeNode> getChildren () {
      return new ArrayList<> ();
    }
  }

  /** A context: its joins, then the arrays of its content that read nested contexts. */
  static final class RootNode extends TreeNode {
    final t3.utils.dataset.ContainerNode container;

    RootNode (TreeNode parent, t3.utils.dataset.ContainerNode container) {
      super (parent);
      this.container = container;
    }

    @Override
    DatasetContext getSource () {
      return container.getContext ();
    }

    /**
     * Children are built anew on each call: one DatasetNode per join of this context in join
     * order, then one ArrayNode per array found in the content.
     */
    @Override
    List<TreeNode> getChildren () {
      List<TreeNode> children = new ArrayList<> ();
      for (JoinDefinition join : container.getContext ().getJoins ())
        children.add (new DatasetNode (this, join));
      addArrays (children, "", container.getContent ());
      return children;
    }

    /**
     * Walks ContentList entries depth first, extending the dotted path with each key; an array
     * under key lines inside address gets path address.lines. The walk stops at an array, whose
     * content belongs to its nested context, and skips any other node type.
     */
    private void addArrays (List<TreeNode> children, String path, t3.utils.dataset.Node node) {
      if (node instanceof t3.utils.dataset.ArrayNode) {
        children.add (new ArrayNode (this, path, (t3.utils.dataset.ArrayNode) node));
      } else if (node instanceof t3.utils.dataset.ContentList) {
        for (Pair entry : ((t3.utils.dataset.ContentList) node).getEntries ())
          addArrays (children, path.isEmpty () ? (String) entry.getKey () : path + "." + entry.getKey (), (t3.utils.dataset.Node) entry.getValue ());
      }
    }
  }

  /** A row that names a joined dataset. */
  abstract static class JoinNode extends TreeNode {
    JoinNode (TreeNode parent) {
      super (parent);
    }

    abstract t3.utils.dataset.Dataset getDataset ();
  }

  /** A dataset joined to each row of its context. */
  static final class DatasetNode extends JoinNode {
    final JoinDefinition definition;

    DatasetNode (TreeNode parent, JoinDefinition definition) {
      super (parent);
      this.definition = definition;
    }

    /**
     * A join row belongs to the context it is joined into, taken from its parent RootNode.
     */
    @Override
    DatasetContext getSource () {
      return parent.getSource ();
    }

    @Override
    t3.utils.dataset.Dataset getDataset () {
      return definition.getDataset ();
    }
  }

  /** An array field; its one child is the nested context. */
  static final class ArrayNode extends TreeNode {
    final String path;
    final t3.utils.dataset.ArrayNode array;

    ArrayNode (TreeNode parent, String path, t3.utils.dataset.ArrayNode array) {
      super (parent);
      this.path = path;
      this.array = array;
    }

    /**
     * The array field belongs to the enclosing context; only its child RootNode reports the nested
     * one.
     */
    @Override
    DatasetContext getSource () {
      return parent.getSource ();
    }

    @Override
    List<TreeNode> getChildren () {
      List<TreeNode> children = new ArrayList<> ();
      // The model array serves as the container of the nested context.
      children.add (new RootNode (this, array));
      return children;
    }
  }
}
