/*
 * Shows a drop-target row that displays a content piece's path as server, database, collection and
 * additional-info segments, followed by a clickable component link and, optionally, a dropdown
 * menu. buildLayout creates every child once and wires the click, drop, paint, resize and dispose
 * listeners. setContentPiece then stores the piece, applies stale styling and schedules
 * adjustLabelSize. adjustLabelSize asks chooseLabelLayout which segments fit the leftover width,
 * hides the others through the visibility helpers, abbreviates a lone segment with fitText, and
 * sets the info composite's width hint. The paint listener draws a dashed frame in linkColor
 * around that content and blanks the rest with the parent background.
 */
package app.eldanex.gui;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import mongo.utils.PluralText;
import t3.utils.export.ContentPiece;
import t3.utils.export.source.ExportSource;
import t3.utils.gui.ColorCache;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

/**
 * Components that can have content dragged and/or dropped into them
 */
public class DragAndDropComposite extends Composite {

   /**
    * Hand cursor shown over the action area and the menu icon; this composite creates it and
    * disposes it in its dispose listener.
    */
   private final Cursor dragCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
   
   /**
    * Piece whose path is shown; it stays null until setContentPiece runs, and while it is null
    * adjustLabelSize only logs a warning.
    */
   private ContentPiece contentPiece;
   /**
    * Parent of the path controls; adjustLabelSize sets its width hint, and its width feeds the
    * paint listener's frame.
    */
   private Composite infoComposite;
   /** Icon and the name of the server */
   private Label serverLabel;
   /**
    * Arrow after the server label; after each resize it is visible only when both the server and
    * database segments are shown.
    */
   private Label serverArrow;
   /** Icon and the name of the database */
   private Label databaseLabel;
   /**
    * Arrow after the database label; visible when the collection is shown and either the database
    * or the server is shown before it.
    */
   private Label databaseArrow;
   /** Icon and the name of the collection */
   private Label collectionLabel;
   /**
    * Arrow after the collection label; visible when the additional info is shown and any earlier
    * segment is shown too.
    */
   private Label collectionArrow;
   /**
    * Icon before the additional info; setAdditionalInfoVisible shows it only when the piece is a
    * stale ExportSource.
    */
   private Label additionalInfoIcon;
   private Label additionalInfoLabel;
   private Label separator;
   
   /**
    * Clickable area holding the replace icon and the component link; a press on it or on either
    * child runs the grid click action.
    */
   private Composite actionComposite;
   /**
    * Dropdown icon for the scan menu; it stays null unless scan commands are shown, which is why
    * the width sums test it.
    */
   Label menuLabel; 
   private Label replaceLabel;
   Label componentLabel;
   private Label serverIcon;
   private Label databaseIcon;
   private Label collectionIcon;
   boolean pending;

   /**
    * Supplies the current description appended to every tooltip; it is read again on each
    * updateTooltips call.
    */
   private Supplier descriptionSupplier;

   /**
    * Type and applicable component, used in the link text, the menu item texts and the tooltips.
    */
   private ApplicableChangeType componentInfo;

   /**
    * The rescan entry is enabled only when this action is non-null and rescanning is false.
    */
   private Runnable rescanAction;
   private MenuItem rescanItem;
   private boolean rescanning;

   /**
    * The change-scan entry is enabled only when this action is non-null and changeScanBlocked is
    * false.
    */
   private Runnable changeScanAction;
   private MenuItem changeScanItem;
   private boolean changeScanBlocked;

   /**
    * Frame color read by the paint listener; setContentPiece swaps it for staleSourceBorderColor
    * while the shown source is stale.
    */
   private Color linkColor = Theme.getColor("links", ColorCache.getColor(68, 128, 234));
   /**
    * Stale border and background colors, applied by setContentPiece when the ExportSource reports
    * isStale.
    */
   private final Color staleSourceBorderColor = Theme.getColor("stale-source-border", ColorCache.getColor(0x93, 0x4f, 0x4f));
   private final Color staleSourceBackgroundColor = Theme.getColor("stale-source-background", ColorCache.getColor(0xe9, 0xd4, 0xd4));

   /** There is no rescan action, or scan method change action, or rescanning state */
   public DragAndDropComposite(final Composite parent, final ApplicableChangeType component,
         final Supplier ds, final Runnable gridClick,
         final Consumer<List> contentDropCallback) {
      // Passes null for the copy-path action, so no context menu is built at all.
      this(parent, component, ds, gridClick, null, null, null, contentDropCallback, false, false, false);
   }

   /** There is no rescan action, or scan method change action, or rescanning state */
   public DragAndDropComposite(final Composite parent, final ApplicableChangeType component,
         final Supplier ds, final Runnable gridClick,
         final Runnable copyPathAction, final Consumer contentDropCallback) {
      // showScanCommands is false, so a copy-only menu is built only when copyPathAction is
      // non-null.
      this(parent, component, ds, gridClick, null, null, copyPathAction, contentDropCallback, false, false, false);
   }

   /**
    * Builds the full scan menu, with rescan enabled and change-scan unblocked until
    * setContentPiece updates them.
    */
   public DragAndDropComposite(final Composite parent, final ApplicableChangeType component,
         final Supplier ds, final Runnable gridClick,
         final Runnable rescanAction, final Runnable changeScanAction,
         final Runnable copyPathAction, final Consumer contentDropCallback) {
      this(parent, component, ds, gridClick, rescanAction, changeScanAction, copyPathAction, contentDropCallback, false, false, true);
   }

   /**
    * Same as the eight-argument form, but seeds the blocked and rescanning flags, which set the
    * initial enabled state of the two menu items.
    */
   public DragAndDropComposite(final Composite parent, final ApplicableChangeType component,
         final Supplier ds, final Runnable gridClick,
         final Runnable rescanAction, final Runnable changeScanAction,
         final Runnable copyPathAction, final Consumer contentDropCallback,
         final boolean scanMethodChangeBlocked, final boolean rescanning) {
      this(parent, component, ds, gridClick, rescanAction, changeScanAction, copyPathAction, contentDropCallback, scanMethodChangeBlocked, rescanning, true);
   }

   /**
    * Every public constructor ends here; all children are created in buildLayout once the
    * Composite superclass is set up.
    */
   private DragAndDropComposite(final Composite parent, final ApplicableChangeType component,
         final Supplier ds, final Runnable gridClick,
         final Runnable rescanAction, final Runnable changeScanAction,
         final Runnable copyPathAction, final Consumer contentDropCallback,
         final boolean scanMethodChangeBlocked, final boolean rescanning, final boolean showScanCommands) {
      super(parent, SWT.NONE);
      buildLayout(component, ds, gridClick, rescanAction, changeScanAction, copyPathAction, contentDropCallback, scanMethodChangeBlocked, rescanning, showScanCommands);
   }

   /**
    * Creates the top-level children in grid order: info composite, separator, action composite
    * and, with scan commands, the menu icon. The flag fields are stored before the menu is built
    * because the items' enabled state reads getRescanning and getChangeScanBlocked.
    */
   private void buildLayout(final ApplicableChangeType component, final Supplier ds,
                            final Runnable gridClick, final Runnable rescanAction,
                            final Runnable changeScanAction, final Runnable copyPathAction,
                            final Consumer contentDropCallback,
                            final boolean scanMethodChangeBlocked, final boolean rescanning,
                            final boolean showScanCommands) {
      setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
      setLayout(GridLayoutBuilder.create().margins(5, 0, 0, 0).spacing(0, 0).columns(5).equalWidth(false).build());

      this.rescanAction = rescanAction;
      this.rescanning = rescanning;
      this.changeScanAction = changeScanAction;
      this.changeScanBlocked = scanMethodChangeBlocked;
      this.descriptionSupplier = ds;
      this.componentInfo = component;
      infoComposite = new Composite(this, SWT.NONE);
      // The eleven columns match the eleven controls created below, which keeps the whole path on
      // one row.
      infoComposite.setLayout(GridLayoutBuilder.create().columns(11).margins(0, 0).margins(0, 9, 0, 0).spacing(5, 0).build());
      infoComposite.setLayoutData(new GridData());
      // Controls are added in display order: icon, label and arrow for server, then for database,
      // then for collection, then icon and label for additional info.
      serverIcon = new Label(infoComposite, SWT.NONE);
      serverIcon.setImage(IconPaths.getImage(IconNames.Server));
      serverLabel = new Label(infoComposite, SWT.NONE);
      serverLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
      serverArrow = new Label(infoComposite, SWT.NONE);
      serverArrow.setImage(IconPaths.getImage(IconNames.ExpandRight));
      databaseIcon = new Label(infoComposite, SWT.NONE);
      databaseIcon.setImage(IconPaths.getImage(IconNames.Database));
      databaseLabel = new Label(infoComposite, SWT.NONE);
      databaseLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
      databaseArrow = new Label(infoComposite, SWT.NONE);
      databaseArrow.setImage(IconPaths.getImage(IconNames.ExpandRight));
      collectionIcon = new Label(infoComposite, SWT.NONE);
      collectionIcon.setImage(IconPaths.getImage(IconNames.Collection));
      collectionLabel = new Label(infoComposite, SWT.NONE);
      collectionLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
      collectionArrow = new Label(infoComposite, SWT.NONE);
      collectionArrow.setImage(IconPaths.getImage(IconNames.ExpandRight));
      additionalInfoIcon = new Label(infoComposite, SWT.NONE);
      additionalInfoIcon.setImage(IconPaths.getImage(IconNames.Cancel));
      additionalInfoLabel = new Label(infoComposite, SWT.NONE);
      additionalInfoLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
      // Icons and arrows get a GridData too, because the visibility helpers cast every child's
      // layout data to GridData to set exclude.
      for (final Control infoChild : infoComposite.getChildren()) {
         if (infoChild.getLayoutData() == null) {
            infoChild.setLayoutData(new GridData());
         }
      }

      // Vertical divider 16 pixels tall between the path and the action area.
      separator = new Label(this, SWT.VERTICAL | SWT.SEPARATOR);
      separator.setLayoutData(GridDataBuilder.create().hint(-1, 16).build());

      actionComposite = new OwnedComposite(this, this, SWT.NONE);
      actionComposite.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).margins(9, 5, 0, 0).spacing(3, 0).build());
      actionComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).minSize(30, -1).build());
      // The hand cursor and a click handler make the whole action area act as a button that runs
      // gridClick.
      actionComposite.setCursor(dragCursor);
      actionComposite.addMouseListener(new ClickRunner(this, gridClick));
      // The icon and the link each get their own runner because a press on a Label is delivered to
      // that Label, not to actionComposite.
      replaceLabel = new Label(actionComposite, SWT.NONE);
      replaceLabel.setImage(IconPaths.getImage(IconNames.ReplaceColored));
      replaceLabel.addMouseListener(new ReplaceClickRunner(this, gridClick));
      replaceLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
      componentLabel = new Label(actionComposite, SWT.NONE);
      // Link text is the component type and the applicable component joined by a space.
      componentLabel.setText(component.getType() + " " + component.getApplicableComponent());
      componentLabel.setForeground(Theme.getColor("links", ColorCache.getColor(68, 128, 234)));
      componentLabel.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.CENTER).build());
      componentLabel.addMouseListener(new TextClickRunner(this, gridClick));
      componentLabel.setForeground(Theme.getColor("links", ColorCache.getColor(68, 128, 234)));

      // Sets the initial tooltip; adjustLabelSize refreshes it after every measurement so the
      // supplier's latest description shows.
      updateTooltips();

      // Accepts dropped text in default, move or copy mode; DropTargetHighlighter is given the
      // callback for dropped content.
      final DropTarget target = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
      target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
      target.addDropListener(new DropTargetHighlighter(this, this, contentDropCallback));

      // With scan commands, a three-entry menu is built: rescan, change scan method and copy path.
      // It is attached to the info composite and to each of its children, so right-clicking
      // anywhere on the path opens it.
      if (showScanCommands) {
         final Menu menu = new Menu(getShell());

         rescanItem = new MenuItem(menu, SWT.NONE);
         rescanItem.setText("Rescan " + component.getApplicableComponent());
         rescanItem.addSelectionListener(new ActionSelectionListener(this, rescanAction));
         // Starts enabled only when not rescanning and an action exists; setRescanning applies the
         // same rule later.
         rescanItem.setEnabled(!getRescanning() && rescanAction != null);

         changeScanItem = new MenuItem(menu, SWT.NONE);
         changeScanItem.setText("Change scan method");
         changeScanItem.addSelectionListener(new NullableRunSelectionListener(this, changeScanAction));
         changeScanItem.setEnabled(!getChangeScanBlocked() && changeScanAction != null);

         final MenuItem menuItem = new MenuItem(menu, SWT.NONE);
         menuItem.setText("Copy " + component.getApplicableComponent() + " path");
         menuItem.addSelectionListener(new RunSelectionListener(this, copyPathAction));

         infoComposite.setMenu(menu);
         final Control[] infoChildren = infoComposite.getChildren();
         for (final Control infoChild : infoChildren) {
            infoChild.setMenu(menu);
         }

         // The menu icon becomes the last top-level child and opens the same menu through
         // MenuDropdownListener.
         menuLabel = new Label(this, SWT.NONE);
         menuLabel.setImage(IconPaths.getImage(IconNames.ExpandDown));
         menuLabel.addMouseListener(new MenuDropdownListener(this, menu));
         menuLabel.setCursor(dragCursor);
      } else if (copyPathAction != null) {
         final Menu menu = new Menu(getShell());
         final MenuItem menuItem = new MenuItem(menu, SWT.NONE);
         menuItem.setText("Copy " + component.getApplicableComponent() + " path");
         menuItem.addSelectionListener(new RunnableSelectionListener(this, copyPathAction));
         infoComposite.setMenu(menu);
         final Control[] infoChildren = infoComposite.getChildren();
         for (final Control infoChild : infoChildren) {
            infoChild.setMenu(menu);
         }
      }

      // The cursor is an operating-system resource created by this composite, so it is released
      // together with the composite.
      addDisposeListener(e -> {
         if (!dragCursor.isDisposed()) {
            dragCursor.dispose();
         }
      });

      // Redraws the dashed frame on every paint, sized to the content rather than to the full
      // bounds.
      addPaintListener(e -> {
         final Rectangle r = DragAndDropComposite.this.getBounds();
         e.gc.setAntialias(SWT.ON);
         e.gc.setLineStyle(SWT.LINE_DASH);
         e.gc.setLineWidth(2);
         e.gc.setForeground(linkColor);
         // The drop area is the sum of the info and action widths, the menu icon width if present,
         // the outer layout's margins, its horizontal spacing once per top-level child, and one
         // scaled pixel. For example, info 200, action 90, icon 16 and marginLeft 5, with other
         // margins and spacing 0, gives 311 plus scaleX(1).
         final int dropAreaWidth =
               DragAndDropComposite.this.infoComposite.getBounds().width
               + DragAndDropComposite.this.actionComposite.getBounds().width
               + (DragAndDropComposite.this.menuLabel != null ? DragAndDropComposite.this.menuLabel.getImage().getBounds().width : 0)
               + ((GridLayout) DragAndDropComposite.this.getLayout()).marginLeft + ((GridLayout) DragAndDropComposite.this.getLayout()).marginRight
               + (((GridLayout) DragAndDropComposite.this.getLayout()).marginWidth * 2)
               + (((GridLayout) DragAndDropComposite.this.getLayout()).horizontalSpacing *
                  DragAndDropComposite.this.getChildren().length) + AsyncUtils.scaleX(1);
         // The frame covers only the drop area; the next step paints the space to its right with
         // the parent's background, so the composite looks only as wide as its content.
         e.gc.drawRectangle(0, 0, dropAreaWidth, r.height);
         e.gc.setBackground(DragAndDropComposite.this.getParent().getBackground());
         e.gc.fillRectangle(dropAreaWidth, 0, r.width - dropAreaWidth, r.height);
      });

      // Each resize re-measures the path; the call right after runs once at construction, when it
      // only logs that no piece is set yet.
      addListener(SWT.Resize, e -> scheduleLabelResize());
      scheduleLabelResize();
   }

   /**
    * For an ExportSource, blocks change-scan when neither full nor sampled scans are supported. It
    * switches to stale styling, with rescanning set, while the source is stale, and restores the
    * default styling otherwise. Both setters touch menu items that exist only when scan commands
    * were built. Pieces of other types keep the current colors and flags.
    */
   public void setContentPiece(final ContentPiece contentPiece) {
      this.contentPiece = contentPiece;
      if (contentPiece instanceof ExportSource) {
         final ExportSource es = (ExportSource) contentPiece;
         setChangeScanBlocked(!es.supportsFullScan() && !es.supportsSampledScan());
         if (es.isStale()) {
            // Setting rescanning to true disables the rescan entry while the source is stale.
            setRescanning(true);
            layout(true, true);
            redraw();
            setLinkColor(DragAndDropComposite.this.staleSourceBorderColor);
            setBackground(DragAndDropComposite.this.staleSourceBackgroundColor);
         } else {
            setRescanning(false);
            setLinkColor(Theme.getColor("links", ColorCache.getColor(68, 128, 234)));
            setBackground(getParent().getBackground());
         }
      }
      // Labels are re-measured afterwards because the new names change the widths.
      scheduleLabelResize();
      layout(true, true);
   }

   /** Shows an export source: its path, its stale state and, in the tooltip, its description. */
   public void displaySource(final ExportSource source) {
      setContentPiece(source);
   }

   /**
    * Defers adjustLabelSize through AsyncUtils.asyncExec with this composite instead of running it
    * inline.
    */
   public void scheduleLabelResize() {
      AsyncUtils.asyncExec(this, (Runnable) this::adjustLabelSize);
   }

   /**
    * Only logs when no piece is set, and does nothing when the piece has no connection. Otherwise
    * it measures names with a GC on infoComposite, lets chooseLabelLayout pick the segments that
    * fit, and sets their texts and visibility. It then sums the shown width, stores it as
    * infoComposite's width hint and relays out.
    */
   public void adjustLabelSize() {
      if (contentPiece == null) {
         Logger.warn("DragAndDropComposite::adjustLabelSizeImpl - contentPiece is null\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
      } else if (contentPiece.getConnection() != null) {
         final String serverName = contentPiece.getServerName();
         final String databaseName = contentPiece.getDatabaseName();
         final String collectionName = contentPiece.getCollectionName();
         final String additionalInfoLabelText = contentPiece.getAdditionalInfo();
         final GC gc = new GC(infoComposite);
         try {
            // Space left for the path: this composite's width minus the action area, the menu
            // icon, both layouts' margins, each layout's horizontal spacing times the top-level
            // child count, one scaled pixel of border and five scaled pixels of slack.
            final int maxLabelWidth = getBounds().width - actionComposite.getBounds().width -
                                      (menuLabel != null ? menuLabel.getImage().getBounds().width : 0)
                                      - ((GridLayout) infoComposite.getLayout()).marginLeft
                                      - ((GridLayout) infoComposite.getLayout()).marginRight
                                      - (((GridLayout) infoComposite.getLayout()).marginWidth * 2)
                                      - (((GridLayout) infoComposite.getLayout()).horizontalSpacing * getChildren().length)
                                      - ((GridLayout) getLayout()).marginLeft
                                      - ((GridLayout) getLayout()).marginRight
                                      - (((GridLayout) getLayout()).marginWidth * 2)
                                      - (((GridLayout) getLayout()).horizontalSpacing * getChildren().length)
                                      - AsyncUtils.scaleX(1) /*border*/ - AsyncUtils.scaleX(5) /* just to fit */;
            // Redacted scopes show a single abbreviated segment; the other scopes show every
            // present segment from the chosen one rightwards, unshortened.
            final ExportScope l = chooseLabelLayout(gc, maxLabelWidth);
            // now set the sizes
            int width = 0;
            switch(l) {
               // Only the additional info is shown; even it alone is too wide, so it is
               // abbreviated.
               case ADDITIONAL_INFO_REDACTED:
                  setServerVisible(false);
                  setDatabaseVisible(false);
                  setCollectionVisible(false);
                  setAdditionalInfoVisible(additionalInfoLabelText != null);
                  if (additionalInfoLabelText != null) {
                     final String s = fitText(gc, additionalInfoLabelText, maxLabelWidth);
                     additionalInfoLabel.setText(s);
                     // Icon width counts only when the icon is shown, which happens just for stale
                     // sources.
                     width += (gc.textExtent(s)).x + (additionalInfoIcon.getVisible() ? additionalInfoIcon.getBounds().width : 0);
                  }
                  break;
               // Reached only when there is no additional info and the collection alone is too
               // wide.
               case COLLECTION_REDACTED:
                  setServerVisible(false);
                  setDatabaseVisible(false);
                  setCollectionVisible(collectionName != null);
                  setAdditionalInfoVisible(false);
                  if (collectionName != null) {
                     final String s = fitText(gc, collectionName, maxLabelWidth);
                     collectionLabel.setText(s);
                     width += (gc.textExtent(s)).x + collectionIcon.getBounds().width;
                  }
                  break;
               // Reached when the database is the deepest present segment and it alone is too
               // wide.
               case DATABASE_REDACTED:
                  setServerVisible(false);
                  setDatabaseVisible(databaseName != null);
                  setCollectionVisible(false);
                  setAdditionalInfoVisible(false);
                  if (databaseName != null) {
                     final String s = fitText(gc, databaseName, maxLabelWidth);
                     databaseLabel.setText(s);
                     width += (gc.textExtent(s)).x + databaseIcon.getBounds().width;
                  }
                  break;
               // Reached when only a server is present and its name is too wide.
               case SERVER_REDACTED:
                  setServerVisible(serverName != null);
                  setDatabaseVisible(false);
                  setCollectionVisible(false);
                  setAdditionalInfoVisible(false);
                  if (serverName != null) {
                     final String s = fitText(gc, serverName, maxLabelWidth);
                     serverLabel.setText(s);
                     width += serverIcon.getBounds().width + (gc.textExtent(s)).x;
                  }
                  break;
               // Info and collection do not fit together, so only the full info is shown.
               case ADDITIONAL_INFO:
                  setServerVisible(false);
                  setDatabaseVisible(false);
                  setCollectionVisible(false);
                  setAdditionalInfoVisible(additionalInfoLabelText != null);
                  if (additionalInfoLabelText != null) {
                     additionalInfoLabel.setText(additionalInfoLabelText);
                     width += (gc.textExtent(additionalInfoLabelText)).x + (additionalInfoIcon.getVisible() ? additionalInfoIcon.getBounds().width : 0);
                  }
                  break;
               // Info, collection and database do not fit together, so the database and server are
               // dropped.
               case COLLECTION:
                  setServerVisible(false);
                  setDatabaseVisible(false);
                  setCollectionVisible(collectionName != null);
                  setAdditionalInfoVisible(additionalInfoLabelText != null);
                  if (collectionName != null) {
                     collectionLabel.setText(collectionName);
                     width += (gc.textExtent(collectionName)).x + collectionIcon.getBounds().width;
                  }
                  if (additionalInfoLabelText != null) {
                     additionalInfoLabel.setText(additionalInfoLabelText);
                     width += (gc.textExtent(additionalInfoLabelText)).x + (additionalInfoIcon.getVisible() ? additionalInfoIcon.getBounds().width : 0);
                  }
                  break;
               // Everything except the server fits.
               case DATABASE:
                  setServerVisible(false);
                  setDatabaseVisible(databaseName != null);
                  setCollectionVisible(collectionName != null);
                  setAdditionalInfoVisible(additionalInfoLabelText != null);
                  if (additionalInfoLabelText != null) {
                     additionalInfoLabel.setText(additionalInfoLabelText);
                     width += (gc.textExtent(additionalInfoLabelText)).x + (additionalInfoIcon.getVisible() ? additionalInfoIcon.getBounds().width : 0);
                  }
                  if (collectionName != null) {
                     collectionLabel.setText(collectionName);
                     width += (gc.textExtent(collectionName)).x + collectionIcon.getBounds().width;
                  }
                  if (databaseName != null) {
                     databaseLabel.setText(databaseName);
                     width += (gc.textExtent(databaseName)).x + databaseIcon.getBounds().width;
                  }
                  break;
               // Everything fits; the default branch also covers any other scope value.
               case SERVER:
               default:
                  setServerVisible(serverName != null);
                  setDatabaseVisible(databaseName != null);
                  setCollectionVisible(collectionName != null);
                  setAdditionalInfoVisible(additionalInfoLabelText != null);
                  if (additionalInfoLabelText != null) {
                     additionalInfoLabel.setText(additionalInfoLabelText);
                     width += (gc.textExtent(additionalInfoLabelText)).x + (additionalInfoIcon.getVisible() ? additionalInfoIcon.getBounds().width : 0);
                  }
                  if (collectionName != null) {
                     collectionLabel.setText(collectionName);
                     width += (gc.textExtent(collectionName)).x + collectionIcon.getBounds().width;
                  }
                  if (databaseName != null) {
                     databaseLabel.setText(databaseName);
                     width += (gc.textExtent(databaseName)).x + databaseIcon.getBounds().width;
                  }
                  if (serverName != null) {
                     serverLabel.setText(serverName);
                     width += serverIcon.getBounds().width + (gc.textExtent(serverName)).x;
                  }
                  break;
            }
            // Arrows are set after the switch because the visibility helpers also toggle each
            // segment's own arrow. This pass puts one arrow between adjacent visible segments; for
            // example, server and collection shown without a database use databaseArrow.
            setCollectionArrowVisible(additionalInfoLabel.getVisible() && (collectionLabel.getVisible() || databaseLabel.getVisible() || serverLabel.getVisible()));
            setDatabaseArrowVisible(collectionLabel.getVisible() && (databaseLabel.getVisible() || serverLabel.getVisible()));
            setServerArrowVisible(databaseLabel.getVisible() && serverLabel.getVisible());
            if (collectionArrow.getVisible()) {
               width += collectionArrow.getBounds().width;
            }
            if (databaseArrow.getVisible()) {
               width += databaseArrow.getBounds().width;
            }
            if (serverArrow.getVisible()) {
               width += serverArrow.getBounds().width;
            }
            // the composite width is now set, so we can include the width of the spaces
            int visibleCount = 0;
            for (final Control control : infoComposite.getChildren()) {
               if (control.getVisible()) {
                  visibleCount++;
               }
            }
            // The stored hint gets two extra scaled pixels on top of the text, icon, arrow and
            // spacing widths.
            width += ((GridLayout) infoComposite.getLayout()).horizontalSpacing * visibleCount;
            ((GridData) infoComposite.getLayoutData()).widthHint = width + AsyncUtils.scaleX(2);
            // and tooltips
            updateTooltips();
         } finally {
            // A GC is an operating-system resource, so it is disposed even if measuring throws.
            gc.dispose();
         }
         // Relayout applies the new width hint and visibility.
         layout(true, true);
         redraw();
      }
   }

   /**
    * Shortens the text one character at a time through PluralText.abbreviate until its extent is
    * at most maxLabelWidth minus 2. The loop stops once reduceBy reaches the text length, so a
    * very small width returns abbreviate(text, 0) even if that still does not fit. An empty text
    * is measured once and returned.
    */
   private String fitText(final GC gc, final String text, final int maxLabelWidth) {
      int reduceBy = 0;
      String s = PluralText.abbreviate(text, text.length() - reduceBy);
      int extent = gc.textExtent(s).x;
      while (extent > maxLabelWidth - 2 && reduceBy < text.length()) {
         reduceBy++;
         s = PluralText.abbreviate(text, text.length() - reduceBy);
         extent = gc.textExtent(s).x;
      }
      return s;
   }

   /**
    * Swaps the collection icon image, then relays out and redraws so a differently sized image
    * takes effect.
    */
   public void setCollectionIcon(final Image image) {
      collectionIcon.setImage(image);
      layout(true, true);
      redraw();
   }

   public boolean getChangeScanBlocked() {
      return changeScanBlocked;
   }

   /**
    * Also refreshes the change-scan entry, which exists only when the composite was built with
    * scan commands.
    */
   public void setChangeScanBlocked(final boolean changeScanBlocked) {
      this.changeScanBlocked = changeScanBlocked;
      changeScanItem.setEnabled(!getChangeScanBlocked() && changeScanAction != null);
   }

   public boolean getRescanning() {
      return rescanning;
   }

   /**
    * Also refreshes the rescan entry, which exists only when the composite was built with scan
    * commands.
    */
   public void setRescanning(final boolean rescanning) {
      this.rescanning = rescanning;
      rescanItem.setEnabled(!getRescanning() && rescanAction != null);
   }

   @Override
   /** Yes, this has to include all children ... */
   public void setBackground(final Color color) {
      super.setBackground(color);
      infoComposite.setBackground(color);
      for (final Control control : infoComposite.getChildren()) {
         control.setBackground(color);
      }
      if (separator != null) {
         separator.setBackground(color);
      }
      if (actionComposite != null) {
         actionComposite.setBackground(color);
      }
      if (componentLabel != null) {
         componentLabel.setBackground(color);
      }
      if (replaceLabel != null) {
         replaceLabel.setBackground(color);
      }
      // menuLabel is null when the composite was built without scan commands.
      if (menuLabel != null) {
         menuLabel.setBackground(color);
      }
   }

   /**
    * Only stores the color; the paint listener uses it on the next paint.
    */
   public void setLinkColor(final Color linkColor) {
      this.linkColor = linkColor;
   }

   /**
    * Builds one tooltip from the component type and name, a drag-and-drop hint and the supplier's
    * current description, and sets it on the info composite and every path control.
    */
   private void updateTooltips() {
      final String s = componentInfo.getType() + " " + componentInfo.getApplicableComponent()
                 + ", or drag and drop from the connection tree. Current " +
                 componentInfo.getApplicableComponent() + ":\n" + descriptionSupplier.get();
      infoComposite.setToolTipText(s);
      for (final Control control : infoComposite.getChildren()) {
         control.setToolTipText(s);
      }
   }

   /**
    * Each visibility helper sets both the visible flag and the GridData exclude flag, so hidden
    * controls also give up their grid column.
    */
   private void setServerVisible(final boolean visible) {
      serverIcon.setVisible(visible);
      ((GridData) serverIcon.getLayoutData()).exclude = !visible;
      serverLabel.setVisible(visible);
      ((GridData) serverLabel.getLayoutData()).exclude = !visible;
      serverArrow.setVisible(visible);
      ((GridData) serverArrow.getLayoutData()).exclude = !visible;
   }

   private void setDatabaseVisible(final boolean visible) {
      databaseIcon.setVisible(visible);
      ((GridData) databaseIcon.getLayoutData()).exclude = !visible;
      databaseLabel.setVisible(visible);
      ((GridData) databaseLabel.getLayoutData()).exclude = !visible;
      databaseArrow.setVisible(visible);
      ((GridData) databaseArrow.getLayoutData()).exclude = !visible;
   }

   private void setCollectionVisible(final boolean visible) {
      collectionIcon.setVisible(visible);
      ((GridData) collectionIcon.getLayoutData()).exclude = !visible;
      collectionLabel.setVisible(visible);
      ((GridData) collectionLabel.getLayoutData()).exclude = !visible;
   }

   /**
    * The icon needs a stale ExportSource as well as visible set to true; for any other piece it
    * stays hidden and excluded.
    */
   private void setAdditionalInfoVisible(final boolean visible) {
      if (contentPiece instanceof ExportSource) {
         final boolean valid = ((ExportSource) contentPiece).isStale();
         additionalInfoIcon.setVisible(valid && visible);
         ((GridData) additionalInfoIcon.getLayoutData()).exclude = !(valid && visible);
      } else {
         additionalInfoIcon.setVisible(false);
         ((GridData) additionalInfoIcon.getLayoutData()).exclude = true;
      }
      additionalInfoLabel.setVisible(visible);
      ((GridData) additionalInfoLabel.getLayoutData()).exclude = !visible;
   }

   private void setServerArrowVisible(final boolean visible) {
      serverArrow.setVisible(visible);
      ((GridData) serverArrow.getLayoutData()).exclude = !visible;
   }

   private void setDatabaseArrowVisible(final boolean visible) {
      databaseArrow.setVisible(visible);
      ((GridData) databaseArrow.getLayoutData()).exclude = !visible;
   }

   private void setCollectionArrowVisible(final boolean visible) {
      collectionArrow.setVisible(visible);
      ((GridData) collectionArrow.getLayoutData()).exclude = !visible;
   }

   /** Choose label layout based on the available space */
   private ExportScope chooseLabelLayout(final GC gc, final int maxLabelWidth) {
      int additionalInfoWidth = 0;
      int collectionWidth = 0;
      int databaseWidth = 0;
      if (contentPiece.getAdditionalInfo() != null) {
         // Info width always counts its icon, whether or not the icon will be shown.
         additionalInfoWidth = (gc.textExtent(contentPiece.getAdditionalInfo())).x + additionalInfoIcon.getBounds().width;
         if (additionalInfoWidth > maxLabelWidth) {
            return ExportScope.ADDITIONAL_INFO_REDACTED;
         }
      }
      if (contentPiece.getCollectionName() != null) {
         // Collection width includes the arrow after it, whereas adjustLabelSize adds arrow widths
         // separately.
         collectionWidth = (gc.textExtent(contentPiece.getCollectionName())).x + collectionArrow.getBounds().width + collectionIcon.getBounds().width;
         if (contentPiece.getAdditionalInfo() == null) {
            if (collectionWidth > maxLabelWidth) {
               return ExportScope.COLLECTION_REDACTED;
            }
         } else if (additionalInfoWidth + collectionWidth > maxLabelWidth) {
            // The info fits alone but not with the collection, so only the info is shown.
            return ExportScope.ADDITIONAL_INFO;
         }
      }
      if (contentPiece.getDatabaseName() != null) {
         databaseWidth = (gc.textExtent(contentPiece.getDatabaseName())).x + databaseArrow.getBounds().width + databaseIcon.getBounds().width;
         if (contentPiece.getAdditionalInfo() == null && contentPiece.getCollectionName() == null) {
            if (databaseWidth > maxLabelWidth) {
               return ExportScope.DATABASE_REDACTED;
            }
         } else if (additionalInfoWidth + collectionWidth + databaseWidth > maxLabelWidth) {
            return ExportScope.COLLECTION;
         }
      }
      if (contentPiece.getServerName() != null) {
         final int serverLabelWidth = (gc.textExtent(contentPiece.getServerName())).x + serverArrow.getBounds().width + serverIcon.getBounds().width;
         if (contentPiece.getAdditionalInfo() != null || contentPiece.getCollectionName() != null || contentPiece.getDatabaseName() != null) {
            if (additionalInfoWidth + collectionWidth + databaseWidth + serverLabelWidth > maxLabelWidth) {
               return ExportScope.DATABASE;
            }
            // All present segments fit, including the server.
            return ExportScope.SERVER;
         } else if (serverLabelWidth > maxLabelWidth) {
            return ExportScope.SERVER_REDACTED;
         }
      }
      // Reached with no server, or with a lone server that fits; SERVER then shows every present
      // segment.
      return ExportScope.SERVER;
   }
   
}
