/*
 * Rebuilds a document view's context menu each time the menu opens. menuShown points the shared
 * MenuActions at this view, disposes the old items and calls populateMenu. That method picks a
 * DocsViewState and hands it to the view's fillMenu together with a callback that adds the
 * standard items. Each item is enabled or shown according to a can... flag of that state and gets
 * an accelerator through ShortcutHelper. Each item also gets a small listener that keeps this menu
 * and, on click, calls one method of its actions field. menuHidden strips the accelerators again.
 */
package app.docsview.menu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.docsview.DocsViewState;
import t3.utils.docsview.DocumentView;
import t3.utils.gui.ExtendedMenuItem;
import t3.utils.help.ShortcutHelper;
import t3.utils.help.UiAction;

public class DocumentContextMenu extends MenuAdapter {

	/**
	 * The view whose content panel owns the menu and whose state decides which items appear.
	 */
	final DocumentView view;
	/**
	 * Package-private because every listener class reaches it as menu.actions when its item is
	 * clicked.
	 */
	final MenuActions actions;

	public DocumentContextMenu( DocumentView view, MenuActions actions ) {
		this.view = view;
		this.actions = actions;
	}

	@Override
	public void menuShown( MenuEvent e ) {
		// This must run before populateMenu, so that updateState and every listener's later call
		// act on this view.
		actions.setView( view );

		// Clear the previous menu items
		Menu menu = view.getContentPanel().getContextMenu();
		// The same Menu object is used on every opening, so the items from the last build are
		// disposed before new ones are added; without this they would pile up on each click.
		for ( MenuItem item : menu.getItems() ) {
			item.dispose();
		}

		populateMenu( menu );
	}

	@Override
	public void menuHidden( MenuEvent e ) {
		// Remove all the accelerators; they are bound again when the menu is shown.
		MenuItem[] items = view.getContentPanel().getContextMenu().getItems();
		for ( MenuItem item : items ) {
			// An accelerator of 0 removes the key binding from the item.
			item.setAccelerator( 0 );
		}
	}

	/**
	 * Runs on each opening. It picks the state and lets the view's fillMenu wrap the standard
	 * items, which the callback builds.
	 */
	protected void populateMenu( Menu menu ) {
		// When the actions are disabled, this fresh state built with false is used instead of the
		// view's, and updateState is skipped.
		DocsViewState state = new DocsViewState( false );

		if ( !actions.isDisabled() ) {
			state = view.getState();
			// Feeds the current state into the actions before any item is built from it.
			actions.updateState( state, view );
		}

		// The tab behind the view may adjust the state and add its own items around these.
		view.fillMenu( menu, state, this::populateMenu );
	}

	/** Builds the items that the state allows. */
	public void populateMenu( Menu menu, DocsViewState state ) {
		MenuItem item;

		// Expand All and Collapse All are added on every opening, whatever the state says.
		item = new ExtendedMenuItem( menu, SWT.NONE, true );
		item.setText( "Expand All" );
		item.addSelectionListener( new ExpandAllListener(this) );

		item = new ExtendedMenuItem( menu, SWT.NONE, true );
		item.setText( "Collapse All" );
		item.addSelectionListener( new CollapseAllListener(this) );

		item = new ExtendedMenuItem( menu, SWT.NONE, true );
		// Refresh All is always present but greyed out when canRefreshAll is false, whereas
		// Refresh Difference below is left out entirely when it is not allowed.
		item.setText( "Refresh A&ll" );
		ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_VIEW_REFRESH_VIEW );
		item.setEnabled( state.canRefreshAll() );
		item.addSelectionListener( new RefreshViewListener(this) );

		if ( state.canRefreshDifference() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Refre&sh Difference" );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_VIEW_REFRESH_DOCUMENT );
			item.addSelectionListener( new RefreshDocumentListener(this) );
		}

		// document options
		boolean addedItems = addSelectedItems( state,
				menu,
				addAdditionalItems(
						state,
						menu,
						addFieldItems( state, menu,
								addDocumentItems( state, menu, true ) )
				)
		);

		// The nested calls above run innermost first: document, field, additional, then selected
		// items. Each passes whether it added an item as the next one's separator flag, and
		// addedItems holds only the last result. For example, with just document-to-target and
		// field-to-target allowed, the output is a separator, the document item, a separator and
		// the field item. The additional and selected groups then add nothing, so addedItems is
		// false and Delete Document gets no separator.
		if ( state.canDeleteDocument() ) {
			if ( addedItems ) {
				new MenuItem( menu, SWT.SEPARATOR );
			}

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "&Delete Document" );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT );
			item.addSelectionListener( new DeleteDocumentListener(this) );
		}

		// field editing options; only the first shown item gets a separator before it
		boolean separator = true;
		// separator starts true, so the first shown item of the add, remove, rename and edit group
		// gets one separator and the later ones get none. For example, with only Remove Field and
		// Rename Field allowed, there is one separator before Remove Field.
		boolean addedSeparator = false;

		// Add Element wins over Add Field when both are allowed; both bind the same ADD_FIELD
		// accelerator.
		if ( state.canAddElement() ) {
			if ( separator || addedSeparator ) {
				new MenuItem( menu, SWT.SEPARATOR );
				addedSeparator = separator = false;
			}

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "&Add Element..." );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_DOCUMENT_ADD_FIELD );
			item.addSelectionListener( new AddElementListener(this) );
		} else if ( state.canAddField() ) {
			if ( separator || addedSeparator ) {
				new MenuItem( menu, SWT.SEPARATOR );
				addedSeparator = separator = false;
			}

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "&Add Field/Value..." );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_DOCUMENT_ADD_FIELD );
			item.addSelectionListener( new AddFieldListener(this) );
		}

		// Remove Field takes priority over Remove Element; both share the REMOVE_FIELD
		// accelerator.
		if ( state.canRemoveField() ) {
			if ( separator || addedSeparator ) {
				new MenuItem( menu, SWT.SEPARATOR );
				addedSeparator = separator = false;
			}

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "&Remove Field" );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_DOCUMENT_REMOVE_FIELD );
			item.addSelectionListener( new RemoveFieldListener(this) );
		} else if ( state.canRemoveElement() ) {
			if ( separator || addedSeparator ) {
				new MenuItem( menu, SWT.SEPARATOR );
				addedSeparator = separator = false;
			}

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "&Remove Element" );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_DOCUMENT_REMOVE_FIELD );
			item.addSelectionListener( new RemoveElementListener(this) );
		}

		if ( state.canRenameField() ) {
			if ( separator || addedSeparator ) {
				new MenuItem( menu, SWT.SEPARATOR );
				addedSeparator = separator = false;
			}

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Re&name Field..." );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_DOCUMENT_RENAME_FIELD );
			item.addSelectionListener( new RenameFieldListener(this) );
		}

		// Edit value and edit type show the same label and accelerator; only the listener differs,
		// and canEditValue decides when both are allowed.
		if ( state.canEditValue() ) {
			if ( separator || addedSeparator ) {
				new MenuItem( menu, SWT.SEPARATOR );
			}

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "&Edit Value / Type..." );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_DOCUMENT_EDIT_VALUE );
			item.addSelectionListener( new EditValueListener(this) );
		} else if ( state.canEditType() ) {
			if ( separator || addedSeparator ) {
				new MenuItem( menu, SWT.SEPARATOR );
			}

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "&Edit Value / Type..." );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_DOCUMENT_EDIT_VALUE );
			item.addSelectionListener( new EditTypeListener(this) );
		}

		// copy options
		if ( state.canCopyValues() ) {
			// The copy block always opens with its own separator, independent of the flags above.
			new MenuItem( menu, SWT.SEPARATOR );

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "&Copy Value As Text" );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT );
			item.addSelectionListener( new CopyValueAsTextListener(this) );

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "&Copy Value" );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_EDIT_COPY_VALUE );
			item.addSelectionListener( new CopyValueListener(this) );

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy &Field" );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_EDIT_COPY_FIELD );
			item.addSelectionListener( new CopyFieldListener(this) );

			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Field &Path" );
			ShortcutHelper.bindAccelerator( item, UiAction.MAIN_MENU_EDIT_COPY_PATH );
			item.addSelectionListener( new CopyFieldPathListener(this) );
		}

	}

	/**
	 * @param addSeparator if not true, don't add the separator
	 * @return true if the item was added
	 */
	private boolean addDocumentItems( DocsViewState state, Menu menu, boolean addSeparator ) {
		// The separator is added before any check, so with true it appears even when no document
		// item follows; the return value reports only items.
		if ( addSeparator ) {
			new MenuItem( menu, SWT.SEPARATOR );
		}
		MenuItem item;
		boolean addedItems = false;

		if ( state.canCopyDocumentToTarget() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			// The accelerator follows the direction the data moves. "to Target" and "from Source"
			// both bind COPY_TO_TARGET, while "from Target" and "to Source" bind COPY_TO_SOURCE;
			// the field and additional groups follow the same pattern.
			item.setText( "Copy Document &to Target" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_TARGET );
			item.addSelectionListener( new CopyDocToTargetListener(this) );
			addedItems = true;
		}

		if ( state.canCopyDocumentFromTarget() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Document &from Target" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_SOURCE );
			item.addSelectionListener( new CopyDocFromTargetListener(this) );
			addedItems = true;
		}

		if ( state.canCopyDocumentToSource() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Document &to Source" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_SOURCE );
			item.addSelectionListener( new CopyDocToSourceListener(this) );
			addedItems = true;
		}

		if ( state.canCopyDocumentFromSource() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Document &from Source" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_TARGET );
			item.addSelectionListener( new CopyDocFromSourceListener(this) );
			addedItems = true;
		}

		return addedItems;
	}

	/**
	 * @param addSeparator if not true, don't add the separator
	 * @return true if the item was added
	 */
	private boolean addFieldItems( DocsViewState state, Menu menu, boolean addSeparator ) {
		// Unlike the document group, a separator is added only when the flag is true and at least
		// one of the four field copies is allowed.
		if ( addSeparator && (state.canCopyFieldToTarget()
				|| state.canCopyFieldFromTarget()
				|| state.canCopyFieldToSource()
				|| state.canCopyFieldFromSource()) ) {
			new MenuItem( menu, SWT.SEPARATOR );
		}
		MenuItem item;
		boolean addedItems = false;

		// compare options for fields
		if ( state.canCopyFieldToTarget() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Field &to Target" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_TARGET );
			item.addSelectionListener( new CopyFieldToTargetListener(this) );
			addedItems = true;
		}

		if ( state.canCopyFieldFromTarget() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Field &from Target" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_SOURCE );
			item.addSelectionListener( new CopyFieldFromTargetListener(this) );
			addedItems = true;
		}

		if ( state.canCopyFieldToSource() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Field &to Source" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_SOURCE );
			item.addSelectionListener( new CopyFieldToSourceListener(this) );
			addedItems = true;
		}

		if ( state.canCopyFieldFromSource() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Field &from Source" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_TARGET );
			item.addSelectionListener( new CopyFieldFromSourceListener(this) );
			addedItems = true;
		}

		return addedItems;
	}

	/**
	 * @param addSeparator if not true, don't add the separator
	 * @return true if the item was added
	 */
	private boolean addAdditionalItems( DocsViewState state, Menu menu, boolean addSeparator ) {
		// As with fields, a separator is added only when the flag is true and at least one of the
		// four additional-element copies is allowed.
		if ( addSeparator && (state.canCopyAdditionalToTarget()
				|| state.canCopyAdditionalFromTarget()
				|| state.canCopyAdditionalToSource()
				|| state.canCopyAdditionalFromSource()) ) {
			new MenuItem( menu, SWT.SEPARATOR );
		}

		MenuItem item;
		boolean addedItems = false;

		if ( state.canCopyAdditionalToTarget() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Additional Elements &to Target" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_TARGET );
			item.addSelectionListener( new CopyAdditionalToTargetListener(this) );
			addedItems = true;
		}

		if ( state.canCopyAdditionalFromTarget() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Additional Elements &from Target" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_SOURCE );
			item.addSelectionListener( new CopyAdditionalFromTargetListener(this) );
			addedItems = true;
		}

		if ( state.canCopyAdditionalToSource() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Additional Elements &to Source" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_SOURCE );
			item.addSelectionListener( new CopyAdditionalToSourceListener(this) );
			addedItems = true;
		}

		if ( state.canCopyAdditionalFromSource() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Additional Elements &from Source" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_TARGET );
			item.addSelectionListener( new CopyAdditionalFromSourceListener(this) );
			addedItems = true;
		}

		return addedItems;
	}

	/**
	 * @param addSeparator if not true, don't add the separator
	 * @return true if the item was added
	 */
	private boolean addSelectedItems( DocsViewState state, Menu menu, boolean addSeparator ) {
		// The separator depends only on the flag, so it is added even when neither selected item
		// follows.
		if ( addSeparator ) {
			new MenuItem( menu, SWT.SEPARATOR );
		}

		MenuItem item;
		boolean addedItems = false;

		// At most one item is added: Copy Selected to Target wins when both directions are
		// allowed.
		if ( state.canCopySelectedToTarget() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Selected &to Target" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_TARGET );
			item.addSelectionListener( new CopySelectedToTargetListener(this) );
			addedItems = true;
		} else if ( state.canCopySelectedToSource() ) {
			item = new ExtendedMenuItem( menu, SWT.NONE, true );
			item.setText( "Copy Selected &to Source" );
			ShortcutHelper.bindAccelerator( item, UiAction.COMPARE_AND_SYNC_COPY_TO_SOURCE );
			item.addSelectionListener( new CopySelectedToSourceListener(this) );
			addedItems = true;
		}
		return addedItems;
	}

}
