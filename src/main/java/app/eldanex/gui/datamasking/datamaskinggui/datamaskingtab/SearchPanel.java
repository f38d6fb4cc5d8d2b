/*
 * Collapsible search bar over a MaskingView's field tree. The user types a field name, can narrow
 * by field type and masking method, and searches. computeMatches collects matching ContainerNodes
 * from the tree input, and selectNext and selectPrevious step through them via matchIndex.
 * Separate listener classes read and write the package-private combos, flags and matchIndex
 * directly. Collapsing sets the grid height hint to 0, and a registered shortcut toggles it.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.masking.MaskingCatalog;
import t3.utils.document.FieldType;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.UiAction;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.WidgetFactory;

public class SearchPanel extends Composite {

  /**
   * Package-private so FieldTypeSelectionListener can read its selection. Index 0 is "All"; later
   * indexes match MaskingCatalog.getFieldTypes() shifted by one.
   */
  Combo                fieldTypeCombo;
  private Button       searchButton;
  private Text         fieldNameText;

  /**
   * ContainerNodes found by the last search; search() replaces the whole list.
   */
  private List matches   = new ArrayList<>();
  private ToolItem     previousItem;
  private ToolItem     nextItem;

  /**
   * Position of the current match in matches. -1 means no active search, which makes Enter run
   * search() instead of selectNext().
   */
  int              matchIndex = -1;

  Button               fullMatchCheckbox;

  /**
   * Kept so setExpanded can change its heightHint; a hint of 0 means collapsed.
   */
  private GridData     layoutData;
  /**
   * When true, field names must equal the search text rather than contain it.
   */
  boolean          fullMatchOnly = false;

  /**
   * The owning view, which is also this composite's SWT parent.
   */
  private final MaskingView both;
  private final ShortcutRegistry finder;
  /**
   * Items of the field-type combo, filled once in populateFilterOptions.
   */
  private final List    fieldTypeNames   = new ArrayList<>();

  /**
   * Shared with FieldTypeSelectionListener, which rebuilds it whenever the field type changes.
   */
  final List    maskingMethodNames = new ArrayList<>();

  Combo                maskingMethodCombo;

  /**
   * Builds tool-item tooltips from a label and a key constant passed through
   * AsyncUtils.formatCount.
   */
  private final BiFunction < String, Integer, String > labelFormatter =
     ( s, i ) -> s + " (" + AsyncUtils.formatCount ( i ) + ")";

  private static final int NEXT_STYLE     = SWT.CR;
  private static final int PREVIOUS_STYLE = SWT.SHIFT + SWT.CR;

  public SearchPanel ( MaskingView both ) {
    super ( both, SWT.NONE );

    this.both = both;
    // The lists must be filled before buildLayout copies them into the combos.
    populateFilterOptions();
    buildLayout();

    finder    = createFinder();
  }

  private ShortcutRegistry createFinder() {
    final ShortcutRegistry result = new ShortcutRegistry();
    // Binds the find action to toggleExpanded, so the shortcut shows or hides the panel.
    result.bindShortcut ( UiAction.FIND_REPLACE_OPEN_FIND )
       .execute ( this::toggleExpanded );

    return result;
  }

  public boolean isCollapsed () {
    // A disposed panel reports not collapsed instead of reading its layout data.
    if ( AsyncUtils.isDisposed ( this ) ) {
      return false;
    }

    return layoutData.heightHint == 0;
  }

  public boolean findMatch ( int mask, int keyCode ) {
    // Passes the key event to the shortcut registry and returns fireKey's result.
    return finder.fireKey ( mask, keyCode );
  }

  protected void populateFilterOptions () {

    // The leading "All" entry shifts every field type by one index, which buildFieldFilter and
    // FieldTypeSelectionListener undo with -1.
    fieldTypeNames.add ( "All" );

    fieldTypeNames.addAll (
       MaskingCatalog.getFieldTypes()
          .stream()
          .map ( SqlColumn::getFieldType )
          .map ( FieldType::getDescription )
          .collect ( Collectors.toList() )
    );

    maskingMethodNames.add ( "All" );

    // The initial method list comes from MaskingCatalog.getMaskingModes(). Choosing the "All"
    // field type later lists every MaskingMode value instead.
    maskingMethodNames.addAll (
       MaskingCatalog.getMaskingModes()
          .stream()
          .map ( MaskingMode::getDescription )
          .collect ( Collectors.toUnmodifiableList() )
    );
  }

  public void setExpanded ( boolean show ) {
    if ( AsyncUtils.isDisposed ( this ) ) {
      return;
    }

    final Composite parent = getParent();
    // Redraw is suspended while the hint changes and restored in finally, even if setting focus
    // throws.
    parent.setRedraw ( false );
    try {
      if ( show ) {
        // SWT.DEFAULT lets the grid use the panel's preferred height.
        layoutData.heightHint = SWT.DEFAULT;
      } else {
        layoutData.heightHint = 0;
      }

      if ( show ) {
        fieldNameText.setFocus();
      }
    } finally {
      parent.setRedraw ( true );
    }
    // The parent is laid out again after redraw is restored, so the new heightHint takes effect.
    parent.layout ( true, true );
  }

  public void toggleExpanded () {
    if ( AsyncUtils.isDisposed ( this ) ) {
      return;
    }

    // Expands when collapsed (hint 0) and collapses otherwise.
    setExpanded ( layoutData.heightHint == 0 );
  }

  private void buildLayout () {
    setLayout (
       GridLayoutBuilder.create().columns ( 2 )
          .equalWidth ( false )
          .margins ( 0, 0, 0, 0 )
          .spacing ( 5, 5 )
          .build()
    );

    // setExpanded mutates this same GridData instance, so it must stay the panel's layout data.
    layoutData = GridDataBuilder.create()
       .align ( SWT.FILL, SWT.CENTER )
       .grab ( true, false )
       .build();
    setLayoutData ( layoutData );

    final Label fieldNameLabel = new Label ( this, SWT.NONE );
    fieldNameLabel.setLayoutData (
       GridDataBuilder.create()
          .align ( SWT.BEGINNING, SWT.CENTER )
          .grab ( false, false )
          .build()
    );
    fieldNameLabel.setText ( "Field name: " );

    fieldNameText = new Text ( this, SWT.SEARCH );
    fieldNameText.setLayoutData (
       GridDataBuilder.create()
          .align ( SWT.FILL, SWT.CENTER )
          .grab ( true, false )
          .build()
    );

    // Second row spanning both columns. It holds the type and method filters, the Search button,
    // the navigation toolbar and the full-match checkbox.
    final Composite comboContainer = new Composite ( this, SWT.NONE );
    comboContainer.setLayout (
       GridLayoutBuilder.create().columns ( 8 )
          .equalWidth ( false )
          .build()
    );

    comboContainer.setLayoutData (
       GridDataBuilder.create()
          .align ( SWT.BEGINNING, SWT.CENTER )
          .span ( 2, 1 )
          .grab ( true, false )
          .build()
    );

    final Label fieldTypeLabel = new Label ( comboContainer, SWT.NONE );
    fieldTypeLabel.setLayoutData (
       GridDataBuilder.create()
          .align ( SWT.BEGINNING, SWT.CENTER )
          .grab ( false, false )
          .build()
    );
    fieldTypeLabel.setText ( "Field type: " );

    fieldTypeCombo = (Combo) WidgetFactory.COMBO.createWidget ( comboContainer );
    fieldTypeCombo.setLayoutData ( GridDataBuilder.create().grab ( false, false ).build() );
    // Starting on "All" means the first search does not filter by type.
    fieldTypeCombo.setItems ( ( String[] ) fieldTypeNames.toArray ( String[]::new ) );
    fieldTypeCombo.select ( 0 );

    final Label maskingMethodLabel = new Label ( comboContainer, SWT.NONE );
    maskingMethodLabel.setLayoutData (
       GridDataBuilder.create()
          .align ( SWT.BEGINNING, SWT.CENTER )
          .grab ( false, false )
          .build()
    );
    maskingMethodLabel.setText ( "Data Masking Method: " );

    maskingMethodCombo = (Combo) WidgetFactory.COMBO.createWidget ( comboContainer );
    maskingMethodCombo.setItems ( ( String[] ) maskingMethodNames.toArray ( String[]::new ) );
    maskingMethodCombo.setLayoutData ( GridDataBuilder.create().grab ( false, false ).build() );
    maskingMethodCombo.select ( 0 );

    searchButton = new Button ( comboContainer, SWT.PUSH );
    searchButton.setText ( "Search" );

    final ToolBar buttonContainer = WidgetFactory.TOOLBAR.createToolBar ( comboContainer );
    buttonContainer.setLayoutData (
       GridDataBuilder.create()
          .align ( SWT.FILL, SWT.CENTER )
          .grab ( true, false )
          .build()
    );

    previousItem = new ToolItem ( buttonContainer, SWT.BORDER );
    previousItem.setImage ( IconPaths.getImage ( IconNames.MoveUp ) );
    previousItem.setToolTipText (
       labelFormatter.apply ( "Previous Occurrence", PREVIOUS_STYLE )
    );

    nextItem = new ToolItem ( buttonContainer, SWT.BORDER );
    nextItem.setImage ( IconPaths.getImage ( IconNames.MoveDown ) );
    nextItem.setToolTipText ( labelFormatter.apply ( "Next Occurrence", NEXT_STYLE ) );

    fullMatchCheckbox = new Button ( comboContainer, SWT.CHECK );
    fullMatchCheckbox.setText ( "Search only full matches" );

    // Listeners are attached only once every widget they reference exists.
    addListeners();
  }

  private void addListeners () {
    fieldTypeCombo.addSelectionListener ( new FieldTypeSelectionListener ( this ) );
    searchButton.addSelectionListener ( new SearchButtonListener ( this ) );

    // Any edit of the name drops the active match index but keeps the old matches, so the next
    // Enter runs a fresh search.
    fieldNameText.addModifyListener (
       event -> this.matchIndex = -1
    );

    fieldNameText.addKeyListener ( new SearchKeyListener ( this ) );
    previousItem.addSelectionListener ( new PreviousButtonListener ( this ) );
    nextItem.addSelectionListener ( new NextButtonListener ( this ) );

    fullMatchCheckbox.addSelectionListener ( new FullMatchListener ( this ) );
  }

  public void resetSearch () {
    // Called when the full-match option changes; clears both the matches and the position.
    matchIndex = -1;
    matches.clear();
  }

  final void selectPrevious () {
    if ( matches.isEmpty() ) {
      return;
    }

    // There is no wrap-around: at the first match, or with no active index, nothing happens. From
    // index 2 it selects matches[1].
    if ( matchIndex <= 0 ) {
      return;
    }

    both.select ( ( ContainerNode ) matches.get ( --matchIndex ) );
    both.refreshView();
  }

  final void selectNext () {
    if ( matches.isEmpty() ) {
      return;
    }

    // Stops at the last match. From -1, with old matches still kept, the increment selects index
    // 0.
    if ( matchIndex >= ( matches.size() - 1 ) ) {
      return;
    }

    both.select ( ( ContainerNode ) matches.get ( ++matchIndex ) );
    both.refreshView();
  }

  final void search () {
    matches.clear();
    // When there are no results, a warning is shown and matchIndex keeps its earlier value.
    matches = computeMatches();
    if ( matches.isEmpty() ) {
      Dialogs.showWarning ( getShell(), "Data Masking : Search", "No masking could be found" );
      return;
    }

    matchIndex = 0;

    // The first match goes through reveal with true, whereas later steps use select.
    both.reveal ( ( ContainerNode ) matches.get ( matchIndex ), true );
    both.refreshView();
  }

  private List computeMatches () {
    final Object input = both.getTreeViewer().getInput();
    // Any other input yields an empty list, which search() reports as no masking found.
    if ( ! ( input instanceof FieldNode[] ) ) {
      return Collections.emptyList();
    }

    // Only the first root of the input array is searched.
    final FieldNode top = ( ( FieldNode[] ) input )[ 0 ];
    final List thisSet = findMatches (
       top,
       fieldTypeCombo.getSelectionIndex() != 0,
       maskingMethodCombo.getSelectionIndex() != 0
    );

    // Results are then narrowed by the root's current filter mode.
    applyFilter ( thisSet, top.getFilterMode() );
    return thisSet;
  }

  private void applyFilter ( List items, FieldFilter filter ) {
    // A null filter throws NullPointerException from the switch itself. Any unlisted constant
    // reaches default and throws IllegalStateException.
    switch ( filter ) {
      case SHOW_ALL_FIELDS:
        return;
      case SHOW_ONLY_MASKED_FIELDS: {
        // Keeps only nodes whose mode is not NOT_MASKED.
        items.removeIf (
           ( Predicate< ContainerNode > ) node -> node.getMaskingMode() == MaskingMode.NOT_MASKED
        );
        return;
      }
      case SHOW_ONLY_UNMASKED_FIELDS: {
        items.removeIf (
           ( Predicate< ContainerNode > ) node -> node.getMaskingMode() != MaskingMode.NOT_MASKED
        );
        return;
      }
      default: {
        throw new IllegalStateException ( "Invalid filtering option" );
      }
    }
  }

  private List findMatches ( FieldNode root, boolean searchByFieldType, boolean searchByMaskingMethod ) {

    // With an empty name, contains matches every node, while full-match mode matches only empty
    // names.
    final String name = fieldNameText.getText();

    final BiFunction < ContainerNode, Boolean, Boolean > nameTest = ( node, halfTest ) -> {
      final String fieldName = node.getMapping().getName();
      if ( halfTest ) {
        return fieldName.equals ( name );
      }
      return fieldName.contains ( name );
    };

    // Parsed from the combo's text; only the branches that filter by method use it.
    final MaskingMode method = MaskingMode.fromString (
       maskingMethodCombo.getText()
    );

    // Every branch applies the name test first, then whichever type and method filters are
    // selected.
    if ( searchByFieldType && searchByMaskingMethod ) {
      final Function < ContainerNode, Boolean > fieldFilter = buildFieldFilter();
      return root.getNodes()
         .stream()
         .filter ( node -> nameTest.apply ( node, fullMatchOnly ) )
         .filter ( fieldFilter::apply )
         .filter ( node -> node.getMaskingMode() == method )
         .collect ( Collectors.toList() );
    } else if ( searchByFieldType ) {
      final Function < ContainerNode, Boolean > fieldFilter = buildFieldFilter();
      return root.getNodes()
         .stream()
         .filter ( node -> nameTest.apply ( node, fullMatchOnly ) )
         .filter ( fieldFilter::apply )
         .collect ( Collectors.toList() );
    } else if ( searchByMaskingMethod ) {
      return root.getNodes()
         .stream()
         .filter ( node -> nameTest.apply ( node, fullMatchOnly ) )
         .filter ( node -> node.getMaskingMode() == method )
         .collect ( Collectors.toList() );
    } else {
      return root.getNodes()
         .stream()
         .filter ( node -> nameTest.apply ( node, fullMatchOnly ) )
         .collect ( Collectors.toList() );
    }
  }

  private Function < ContainerNode, Boolean > buildFieldFilter () {
    // Subtracts one for the leading "All", so selection index 1 maps to getFieldTypes().get(0).
    final SqlColumn expected =
       MaskingCatalog.getFieldTypes().get ( fieldTypeCombo.getSelectionIndex() - 1 );

    // Compares field types by identity against the type of the chosen catalog column.
    return node -> node.getMapping().getColumn().getFieldType() == expected.getFieldType();
  }
}
