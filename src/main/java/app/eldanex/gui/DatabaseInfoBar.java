/*
 * An info bar whose server, database, collection and index panels each hold a single label, or an
 * editable text field for COLLECTION_MODIFIABLE, so setters reach that widget as child zero of its
 * panel. Instances come from create, which first tries Persistable.restore and otherwise builds a
 * new bar. Every public setter updates the field and widget and then calls persistState.
 * createState writes the shown values into a DatabaseInfoBarMemento, and the memento constructor
 * rebuilds a bar from those values with no connection, restoring the user and host text from the
 * saved strings.
 */
package app.eldanex.gui;

import com.google.common.base.Strings;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import mongo.utils.PluralText;
import t3.utils.state.PersistedState;
import t3.utils.state.Persistable;
import t3.utils.state.StateBag;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;
import app.utils.connman.Connection;

public final class DatabaseInfoBar extends AbstractInfoBar implements Persistable {

  /**
   * Same string that DatabaseInfoBarMemento.getType returns.
   */
  private static final String TYPE = "DatabaseInfoBar";

  public static DatabaseInfoBar create(final Composite paramComposite,
      final Connection connection, final String database, final String query,
      NodeKind type, Optional indexName) {
    // The type goes into the bag as its enum name, because the memento constructor reads it back
    // with NodeKind.valueOf. The connection is put in as null even when one is passed.
    final DatabaseInfoBar infoBar = (DatabaseInfoBar) Persistable.restore(DatabaseInfoBar.class,
        new StateBag("parent", paramComposite, "style", SWT.NONE, "connection", null,
            "database", database, "collection", query, "type", type.name(),
            "indexName", indexName.orElse(null)));
    // A null from restore means no saved state was used, so a new bar is built with the given
    // connection and its initial state applied.
    if (infoBar == null) {
      final DatabaseInfoBar infoBar2 = new DatabaseInfoBar(paramComposite, SWT.NONE,
          connection, database, query, type, indexName);
      infoBar2.applyInitialState();
      return infoBar2;
    }
    return infoBar;
  }

  /**
   * The layout is set before createContents because every child it adds is placed by this grid;
   * SPACING is used as the column count.
   */
  private DatabaseInfoBar(final Composite parent, final int style, Connection connection,
      final String database, final String query, final NodeKind type, Optional index) {
    super(parent, style, connection, database, query, index);

    setLayoutData(
        GridDataBuilder.fillDefaults().align(4, 16777216).grab(true, false).create());
    setLayout(GridLayoutBuilder.fillDefaults().numColumns(SPACING).equalWidth(false).margins(2, 0)
        .spacing(0, 0).extendedMargins(5, 5, 4, 0).create());

    createContents(type);
  }

  /**
   * Parent, style and type come from the bag and the names from the memento. An unset index is
   * saved as "" and turned back to null by emptyToNull, which gives Optional.empty and no index
   * row.
   */
  DatabaseInfoBar(final DatabaseInfoBarMemento memento, final StateBag stateBag) {
    this((Composite) stateBag.get("parent"),
        ((Integer) stateBag.get("style")).intValue(), null,
        Strings.emptyToNull((String) memento.get("database")),
        Strings.emptyToNull((String) memento.get("collectionOrView")),
        NodeKind.valueOf((String) stateBag.get("type")),
        Strings.emptyToNull((String) memento.get("index")) == null ? Optional.empty()
            : Optional.of((String) memento.get("index")));

    // Runs after this(...) has built the labels, so it can set the user and host text saved
    // earlier.
    readState(memento);
  }

  /**
   * Widens the inherited protected getUserName to public.
   */
  @Override
  public String getUserName() {
    return super.getUserName();
  }

  @Override
  protected Composite createServerPanel() {
    final Composite serverPanel = new Composite(this, SWT.NONE);

    final Label serverLabel = new Label(serverPanel, SWT.NONE);
    serverLabel.setLayoutData(
        GridDataBuilder.fillDefaults().align(4, 16777216).span(1, 1).grab(false, false)
            .create());
    // Empty when the bar is built without a connection, as on the restore path.
    serverLabel.setText(getConnectionLabel());

    serverPanel.setLayout(GridLayoutBuilder.fillDefaults().create());

    AsyncUtils.attachContextMenu(serverLabel);

    return serverPanel;
  }

  /**
   * Joins the seed hosts with commas, so seeds "a:1" and "b:2" give "a:1,b:2".
   */
  private String getConnectionLabel() {
    if (getConnection() == null) {
      return "";
    }
    return String.join(",", getConnection().getConfig().getSeedHosts());
  }

  @Override
  protected Composite createDatabasePanel() {
    final Composite databasePanel = new Composite(this, SWT.NONE);

    final Label databaseLabel = new Label(databasePanel, SWT.NONE);
    databaseLabel.setLayoutData(
        GridDataBuilder.fillDefaults().align(4, 16777216).span(1, 1).grab(false, false)
            .create());
    if (!Strings.isNullOrEmpty(getDatabaseName())) {
      databaseLabel.setText(getDatabaseName());
    }

    databasePanel.setLayout(GridLayoutBuilder.fillDefaults().create());

    AsyncUtils.attachContextMenu(databaseLabel);

    return databasePanel;
  }

  @Override
  protected Composite createCollectionPanel(NodeKind type) {
    final Composite collectionPanel = new Composite(this, SWT.NONE);
    // The editable variant grabs horizontal space, and each edit writes the text back to
    // collectionOrView, so getCollectionName and the saved state follow what is typed.
    if (NodeKind.COLLECTION_MODIFIABLE.equals(type)) {
      final Text collectionText = (Text) WidgetFactory.TEXT
          .createWidget(collectionPanel);
      collectionText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false)
          .indent(4, 2).create());
      if (!Strings.isNullOrEmpty(getCollectionName())) {
        collectionText.setText(getCollectionName());
      }
      collectionText.addModifyListener(
          event -> setCollectionOrView(collectionText.getText()));
      collectionPanel
          .setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
      collectionPanel.setLayout(GridLayoutBuilder.swtDefaults().create());
    } else {
      final Label collectionLabel = new Label(collectionPanel, SWT.NONE);
      collectionLabel.setLayoutData(GridDataBuilder.fillDefaults().align(4, 16777216)
          .span(1, 1).grab(false, false).create());
      if (!Strings.isNullOrEmpty(getCollectionName())) {
        collectionLabel.setText(getCollectionName());
      }
      collectionPanel.setLayout(GridLayoutBuilder.fillDefaults().create());
      AsyncUtils.attachContextMenu(collectionLabel);
    }

    return collectionPanel;
  }

  @Override
  protected Composite createIndexPanel() {
    // Returns null with no index; createContents calls this only when an index is set.
    if (getIndex() == null) {
      return null;
    }
    final Composite indexPanel = new Composite(this, SWT.NONE);
    final Label indexLabel = new Label(indexPanel, SWT.NONE);
    indexLabel.setLayoutData(GridDataBuilder.fillDefaults().align(4, 16777216).span(1, 1)
        .grab(false, false).create());
    indexLabel.setText(getIndex());

    indexPanel.setLayout(GridLayoutBuilder.fillDefaults().create());

    AsyncUtils.attachContextMenu(indexLabel);

    return indexPanel;
  }

  public void setConnection(final Connection connection) {
    // Passes Integer.MAX_VALUE as the character limit to applyConnection.
    applyConnection(connection, Integer.MAX_VALUE);
  }

  public void applyConnection(final Connection connection, int maxCharacters) {
    // Stored first, so that getConnectionLabel and refreshUserName read the new connection.
    storeConnection(connection);
    setHostDescription(getConnectionLabel(), maxCharacters);
    refreshUserName();
    persistState();
  }

  public void setUserName2(final String userName) {
    setUserName(userName);
    persistState();
  }

  public void setHostDescription(final String hostDescription,
      final int maxCharacters) {
    setHostLabel(PluralText.abbreviate(hostDescription, maxCharacters));
    persistState();
  }

  public void setDatabaseName(final String databaseName) {
    setDatabaseName(databaseName, Integer.MAX_VALUE);
  }

  /**
   * The field keeps the full name while the label gets the abbreviated one, so getDatabaseName and
   * the saved state hold the full name.
   */
  public void setDatabaseName(final String databaseName,
      final int maxCharacters) {
    setDatabase(databaseName);
    setDatabaseLabel(PluralText.abbreviate(databaseName, maxCharacters));
    persistState();
  }

  public void setCollectionName(final String collectionOrViewName) {
    setCollectionOrView(collectionOrViewName);
    // The modifiable type has a Text in its panel and the others a Label. Text.setText also fires
    // the modify listener, which sets collectionOrView again to the same text.
    if (NodeKind.COLLECTION_MODIFIABLE.equals(getType())) {
      setCollectionText(collectionOrViewName);
    } else {
      setCollectionLabel(collectionOrViewName);
    }
    persistState();
  }

  public void setIndex2(String indexName) {
    setIndex(indexName);
    persistState();
  }

  private void setHostLabel(final String hostName) {
    getHostLabel().setText(hostName);
  }

  /**
   * An empty name hides the database icon and the separator before it, and a non-empty one shows
   * them again.
   */
  private void setDatabaseLabel(final String databaseName) {
    getDatabaseLabel().setText(databaseName);
    if (databaseName.isEmpty()) {
      setLabelHidden(getDatabaseIcon(), true);
      setLabelHidden(databaseSeparator, true);
    } else {
      setLabelHidden(getDatabaseIcon(), false);
      setLabelHidden(databaseSeparator, false);
    }
  }

  /**
   * Same show and hide rule as setDatabaseLabel, applied to the collection icon and its separator.
   */
  private void setCollectionLabel(final String collectionName) {
    getCollectionLabel().setText(collectionName);
    if (collectionName.isEmpty()) {
      setLabelHidden(getCollectionIcon(), true);
      setLabelHidden(collectionSeparator, true);
    } else {
      setLabelHidden(getCollectionIcon(), false);
      setLabelHidden(collectionSeparator, false);
    }
  }

  private void setCollectionText(final String collectionName) {
    getCollectionText().setText(collectionName);
  }

  public boolean focusCollection() {
    return getCollectionText().setFocus();
  }

  /**
   * These getters depend on the create*Panel methods adding exactly one widget as child zero of
   * each panel.
   */
  private Label getHostLabel() {
    return (Label) getServerPanel().getChildren()[0];
  }

  private Label getDatabaseLabel() {
    return (Label) getDatabasePanel().getChildren()[0];
  }

  private Label getCollectionLabel() {
    return (Label) getCollectionPanel().getChildren()[0];
  }

  /**
   * Child zero is a Text only when the type is COLLECTION_MODIFIABLE; for other types it is a
   * Label.
   */
  private Text getCollectionText() {
    return (Text) getCollectionPanel().getChildren()[0];
  }

  /**
   * Attaches to the editable collection field, next to the listener added in
   * createCollectionPanel.
   */
  public void addModifyListener2(final ModifyListener listener) {
    getCollectionText().addModifyListener(listener);
  }

  public void addFocusListener2(final FocusListener listener) {
    getCollectionText().addFocusListener(listener);
  }

  //// State
  /** Keeps the bar registered for saving once its shown values changed. */
  private void persistState() {
    initialize();
  }

  public static String getSubordinateStateKey() {
    return "databaseInfoBar";
  }

  public final DatabaseInfoBarMemento createState() {
    final DatabaseInfoBarMemento state = new DatabaseInfoBarMemento();

    writeState(state);

    return state;
  }

  /**
   * Null names are saved as empty strings; the memento constructor turns them back to null with
   * emptyToNull.
   */
  private void writeState(final DatabaseInfoBarMemento memento) {
    memento.put("user", getUserName());
    memento.put("hostDescription", getHostLabel().getText());
    memento.put("database", Strings.nullToEmpty(getDatabaseName()));
    memento.put("collectionOrView",
        Strings.nullToEmpty(getCollectionName()));
    memento.put("index", Strings.nullToEmpty(getIndex()));
  }

  /**
   * Database, collection and index are not read here because the constructor already received
   * them. layout(true, true) lays out the bar again after the text sizes change.
   */
  private void readState(final DatabaseInfoBarMemento memento) {
    setUserName((String) memento.get("user"));
    setHostLabel((String) memento.get("hostDescription"));
    layout(true, true);
  }

  @Override
  public void updateConnection(Connection connectionNode) {
    setConnection(connectionNode);
  }

  @Override
  public PersistedState getState() {
    return createState();
  }
}
