/*
 * Builds a one-row breadcrumb bar of SWT labels for a connection's user, server, database,
 * collection or view, and optionally an index, each shown as an icon followed by a panel that a
 * subclass creates. A subclass sets a grid layout and then calls createContents, which adds
 * children in a fixed order because the grid places them in creation order. The database,
 * collection and index fields are stored before createContents runs, so the subclass's panel
 * factories can read them. Empty values hide their icon and separator through setLabelHidden, and
 * disposing the bar resets the fields and disposes the widgets it created.
 */
package app.eldanex.gui;

import com.google.common.base.Strings;

import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import app.utils.connman.Connection;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;

public abstract class AbstractInfoBar extends Composite {
  private Label userLabel;
  private Label userNameLabel;
  private Label serverIconLabel;
  private Label databaseIconLabel;
  private Label collectionIconLabel;

  private Composite serverPanel;
  private Composite databasePanel;
  private Composite collectionPanel;
  private Composite indexPanel;

  private Label userSeparator;
  /**
   * Protected so subclasses can show or hide these separators when the database or collection name
   * changes after construction.
   */
  protected Label databaseSeparator;
  protected Label collectionSeparator;

  private Connection connection;

  private String database;
  private String collectionOrView;
  /**
   * Stays null when the constructor gets an empty Optional; createContents reads that null to skip
   * the whole index row.
   */
  private String index;

  /**
   * Null while no user name is shown, because setUserName disposes it and clears the reference.
   */
  private Menu userMenu;
  /**
   * Set by createContents and cleared on dispose; subclasses read it through getType.
   */
  private NodeKind type;

  /**
   * Only stores the values and builds no widgets, so the subclass must call createContents itself
   * once its layout is set.
   */
  protected AbstractInfoBar(Composite parent, int style, Connection connection, final String database, final String query, final Optional index) {
    super(parent, style);
    this.connection = connection;
    this.database = database;
    this.collectionOrView = query;
    index.ifPresent((Consumer<String>) value -> this.index = value);
  }

  /**
   * Each row's icon label is created before its panel, and each separator before the next icon, so
   * the grid shows them left to right in that order.
   */
  protected void createContents(NodeKind type) {
    this.type = type;
    initUserRow();
    initServerRow();
    initDatabaseRow();
    initCollectionRow(type);
    // With no index, the bar ends at the collection panel and no trailing separator is added.
    if (index != null) {
      initIndexRow();
    }

    // Registered last, so the cleanup runs only on a bar whose widgets have all been created.
    addDisposeListener(event -> clear());
  }

  private void initUserRow() {
    userLabel = new Label(this, SWT.NONE);
    userLabel.setImage(IconPaths.getImage(IconNames.UserColor));
    userLabel.setLayoutData(GridDataBuilder.swtDefaults().create());

    userNameLabel = new Label(this, SWT.NONE);
    userNameLabel.setLayoutData(GridDataBuilder.swtDefaults()
        .align(4, 16777216).indent(0, 1).span(1, 1).grab(false, false).create());
    userMenu = AsyncUtils.attachContextMenu(userNameLabel);

    userSeparator = createSeparator();

    // With no connection or no user, this hides the user icon, name and separator that were just
    // created.
    refreshUserName();
  }

  private void initServerRow() {
    serverIconLabel = new Label(this, SWT.NONE);
    serverIconLabel.setImage(IconPaths.getImage(IconNames.Server));

    // must be created after the serverIcon label
    serverPanel = createServerPanel();

    databaseSeparator = createSeparator();

    // Hides the separator that sits before the database icon, so a bar with no database shows no
    // dangling separator.
    if (Strings.isNullOrEmpty(database)) {
      setLabelHidden(databaseSeparator, true);
    }

  }

  private void initDatabaseRow() {
    databaseIconLabel = new Label(this, SWT.NONE);
    databaseIconLabel.setImage(IconPaths.getImage(IconNames.Database));

    // must be created after the databaseIcon label
    databasePanel = createDatabasePanel();

    if (Strings.isNullOrEmpty(database)) {
      setLabelHidden(databaseIconLabel, true);
    }

    collectionSeparator = createSeparator();

    // The separator created here leads into the collection row, so it is hidden along with the
    // collection icon when no collection or view is given.
    if (Strings.isNullOrEmpty(collectionOrView)) {
      setLabelHidden(collectionSeparator, true);
    }
  }

  protected void showSeparators() {
    setLabelHidden(databaseSeparator, false);
    setLabelHidden(collectionSeparator, false);
  }

  /**
   * Adds two children: the separator image and an empty label, so each separator takes two grid
   * cells. Only the image label is returned, so setLabelHidden later affects only that one.
   */
  private Label createSeparator() {
    final Label serverSeparator = new Label(this, SWT.NONE);
    serverSeparator.setImage(IconPaths.getImage(IconNames.BreadcrumbSeparator));
    serverSeparator.setLayoutData(GridDataBuilder.swtDefaults().create());

    new Label(this, SWT.NONE);
    return serverSeparator;
  }

  private void initCollectionRow(final NodeKind type) {
    collectionIconLabel = new Label(this, SWT.NONE);

    // COLLECTION and COLLECTION_MODIFIABLE share one icon and VIEW has its own. Any other value,
    // including BUCKET and a null type, falls through to the bucket icon, because equals is called
    // on the constant.
    if (NodeKind.COLLECTION.equals(type) || NodeKind.COLLECTION_MODIFIABLE.equals(type)) {
      collectionIconLabel.setImage(IconPaths.getImage(IconNames.OpenConnectionsTreeCollection));
    } else if (NodeKind.VIEW.equals(type)) {
      collectionIconLabel.setImage(IconPaths.getImage(IconNames.OpenConnectionsTreeView));
    } else {
      collectionIconLabel.setImage(IconPaths.getImage(IconNames.OpenConnectionsTreeGridFsBucket));
    }

    // must be created after the collectionIcon label
    collectionPanel = createCollectionPanel(type);

    if (Strings.isNullOrEmpty(collectionOrView)) {
      setLabelHidden(collectionIconLabel, true);
    }
  }

  /**
   * Counting cells, the user, server and database rows take four each (icon or name, panel,
   * separator, blank) and the collection row two, which gives 14. This row adds four more, for 18.
   */
  private void initIndexRow() {
    createSeparator();
    new Label(this, SWT.NONE).setImage(IconPaths.getImage(IconNames.Index));

    indexPanel = createIndexPanel();
  }

  protected abstract Composite createServerPanel();

  protected abstract Composite createDatabasePanel();

  protected abstract Composite createCollectionPanel(final NodeKind type);

  protected abstract Composite createIndexPanel();

  public abstract void updateConnection(final Connection connection);

  /**
   * Returns "" rather than null when there is no connection or the connection has no user, so
   * setUserName takes its hide branch.
   */
  protected String getUserName() {
    if (connection != null && connection.getUser() != null) {
      return connection.getUser().getName();
    }
    return "";
  }

  protected void refreshUserName() {
    setUserName(getUserName());
  }

  /**
   * An empty or null name hides the icon, name and separator and disposes the context menu. Any
   * other name shows all three.
   */
  protected void setUserName(final String userName) {
    if (Strings.isNullOrEmpty(userName)) {
      userNameLabel.setText("");

      setLabelHidden(userLabel, true);
      setLabelHidden(userNameLabel, true);

      setLabelHidden(userSeparator, true);

      if (userMenu != null) {
        userMenu.dispose();
      }
      userMenu = null;
    } else {
      userNameLabel.setText(userName);
      setLabelHidden(userLabel, false);
      setLabelHidden(userNameLabel, false);
      setLabelHidden(userSeparator, false);

      // A context menu is attached each time a non-empty name is set.
      userMenu = AsyncUtils.attachContextMenu(userNameLabel);
    }
  }

  /**
   * Hiding also sets GridData.exclude, so the grid gives the label no space at all. Labels with
   * other layout data are only made invisible, and a null label is ignored.
   */
  protected void setLabelHidden(Label label, boolean hide) {
    if (label == null) {
      return;
    }
    label.setVisible(!hide);

    if (!(label.getLayoutData() instanceof GridData)) {
      return;
    }

    ((GridData) label.getLayoutData()).exclude = hide;
  }

  //// cleanup
  private void clear() {
    // Fields are reset through the same setters the subclass uses before any widget is disposed.
    type = null;

    storeConnection(null);

    setDatabase(null);

    setCollectionOrView(null);

    setIndex(null);

    userLabel.dispose();
    userNameLabel.dispose();

    serverIconLabel.dispose();

    databaseIconLabel.dispose();

    collectionIconLabel.dispose();

    // The menu is null when the last name set was empty, because setUserName already disposed it.
    if (userMenu != null) {
      userMenu.dispose();
    }
    disposeChildren(serverPanel);
    disposeChildren(databasePanel);
    disposeChildren(collectionPanel);
    disposeChildren(indexPanel);
  }

  /**
   * Disposes each child first and then the panel itself. A null panel, such as an index panel that
   * was never created, is skipped.
   */
  private void disposeChildren(Composite composite) {
    if (composite == null) {
      return;
    }
    for (Control control : composite.getChildren()) {
      control.dispose();
    }
    composite.dispose();
  }

  // number of columns in the bar's grid layout
  protected static int SPACING = 18;

  /**
   * get/set methods
   *
   */
  public Connection getConnection() {
    return connection;
  }

  public String getDatabaseName() {
    return database;
  }

  public String getCollectionName() {
    return collectionOrView;
  }

  public String getIndex() {
    return index;
  }

  protected Composite getServerPanel() {
    return serverPanel;
  }

  protected Composite getDatabasePanel() {
    return databasePanel;
  }

  protected Composite getCollectionPanel() {
    return collectionPanel;
  }

  protected Composite getIndexPanel() {
    return indexPanel;
  }

  protected Label getServerIcon() {
    return serverIconLabel;
  }

  protected Label getDatabaseIcon() {
    return databaseIconLabel;
  }

  protected Label getCollectionIcon() {
    return collectionIconLabel;
  }

  protected NodeKind getType() {
    return type;
  }

  /**
   * Changes only the field; refreshing the labels for the new connection is left to the caller.
   */
  protected void storeConnection(Connection connection) {
    this.connection = connection;
  }

  /**
   * Public, but it updates only the stored name and no label; DatabaseInfoBar.setDatabaseName also
   * updates the label.
   */
  public void setDatabase(String database) {
    this.database = database;
  }

  protected void setCollectionOrView(String query) {
    this.collectionOrView = query;
  }

  protected void setIndex(String indexName) {
    this.index = indexName;
  }
}
