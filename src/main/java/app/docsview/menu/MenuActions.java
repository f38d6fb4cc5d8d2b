package app.docsview.menu;

import t3.utils.compare.ComparisonSide;
import t3.utils.docsview.CopyKind;
import t3.utils.docsview.DocsViewState;
import t3.utils.docsview.DocumentView;

/**
 * The actions behind a document view's context menu. In a comparison the copy-to/from actions go
 * to the {@link DifferenceView} that holds both sides.
 */
public class MenuActions {

	/**
	 * Null outside a comparison; the copy and refreshDocument actions then have nothing to call.
	 */
	private final DifferenceView difference;
	private DocumentView view;
	private boolean disabled;

	public MenuActions() {
		this( null );
	}

	public MenuActions( DifferenceView difference ) {
		this.difference = difference;
	}

	/**
	 * Every view action below acts on this view, so it must be set before any of them runs.
	 */
	public void setView( DocumentView view ) {
		this.view = view;
	}

	/** True while a comparison copy is being written; the menu then offers nothing. */
	public boolean isDisabled() {
		return disabled;
	}

	/** Adds the comparison flags of the view's selection to the state. */
	public void updateState( DocsViewState state, DocumentView view ) {
		// Outside a comparison no comparison flags are added.
		if ( difference != null ) {
			difference.updateState( state, view );
		}
	}

	public void copy( CopyKind kind ) {
		view.copy( kind );
	}

	public void expandAll() {
		view.expandTree();
	}

	public void collapseAll() {
		view.collapseAll();
	}

	public void editValue() {
		view.editValue();
	}

	public void editType() {
		view.editValue();
	}

	public void renameField() {
		view.renameField();
	}

	public void addField() {
		view.addField();
	}

	public void addElement() {
		view.addElement();
	}

	public void removeField() {
		view.removeField();
	}

	public void removeElement() {
		view.removeField();
	}

	public void deleteDocument() {
		view.deleteDocument();
	}

	public void refreshAll() {
		// A forced refresh of the view's documents.
		view.refresh( true );
	}

	public void refreshDocument() {
		// Rereads both sides of the comparison, not only the selected document.
		difference.refresh();
	}

	public void copyDocumentTo( ComparisonSide side ) {
		difference.copyDocuments( view, side, true );
	}

	public void copyDocumentFrom( ComparisonSide side ) {
		difference.copyDocuments( view, side, false );
	}

	public void copySelectedTo( ComparisonSide side ) {
		// Same call as copyDocumentTo; copyDocuments walks every selected document, so one or many
		// take this path.
		difference.copyDocuments( view, side, true );
	}

	public void copyFieldTo( ComparisonSide side ) {
		difference.copyField( view, side, true );
	}

	public void copyFieldFrom( ComparisonSide side ) {
		difference.copyField( view, side, false );
	}

	public void copyAdditionalElementsTo( ComparisonSide side ) {
		difference.copyAdditional( view, side, true );
	}

	public void copyAdditionalElementsFrom( ComparisonSide side ) {
		difference.copyAdditional( view, side, false );
	}
}
