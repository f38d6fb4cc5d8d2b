/*
 * Shows a comparison as two document trees side by side, source on the left and target on the
 * right, and writes copies between them to each side's MongoDB collection. setMatchSet loads the
 * matched lists, while the connections and collection settings given beforehand decide which
 * collection each side reads and writes; until both are set for a side, collectionOf gives null
 * and the copy and reload steps skip that side. Each side's context menu gets a MenuActions bound
 * to this view, which calls updateState to enable the copy items and copyDocuments, copyField or
 * copyAdditional to write. When a copy writes, refresh then reloads both sides by _id.
 */
package app.docsview.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Updates;

import app.utils.connman.Connection;
import mongo.utils.QueryResult;
import mongo.utils.TriConsumer;
import org.pmw.tinylog.Logger;
import t3.app.diff.DiffOptions;
import t3.app.diff.MatchSet;
import t3.utils.collection.CollectionView;
import t3.utils.compare.ComparisonSide;
import t3.utils.docsview.DocsViewState;
import t3.utils.docsview.DocsViewState.Flag;
import t3.utils.docsview.DocumentView;
import t3.utils.docsview.DocumentsTask;
import t3.utils.docsview.DocumentsQuerySource;
import t3.utils.docsview.ValueDisplayMode;
import t3.utils.document.DocumentValue;
import t3.utils.options.ViewOptions;

/**
 * Source documents on the left, their target matches on the right; the context menus copy
 * documents, fields and extra elements from one side to the other.
 */
public class DifferenceView extends Composite {

	private final Label leftTitle;
	private final Label rightTitle;
	/**
	 * Source view on the left, target view on the right; sideOf tells them apart by identity.
	 */
	private final DocumentView left;
	private final DocumentView right;
	/**
	 * Per-side connection and database/collection settings; collectionOf needs both of a side to
	 * reach its collection.
	 */
	private Connection leftConnection;
	private Connection rightConnection;
	private CollectionView leftSettings;
	private CollectionView rightSettings;
	/**
	 * The pairs last set; refresh gathers the _ids of both its lists, and Refresh Difference is
	 * offered only once it is set.
	 */
	private MatchSet matchSet;

	public DifferenceView( Composite parent ) {
		super( parent, SWT.NONE );
		// Two equal columns: the titles fill the first row and the sash spans both columns below,
		// so each title sits above its side.
		setLayout( new GridLayout( 2, true ) );
		leftTitle = new Label( this, SWT.NONE );
		leftTitle.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		rightTitle = new Label( this, SWT.NONE );
		rightTitle.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		SashForm sash = new SashForm( this, SWT.HORIZONTAL );
		sash.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 2, 1 ) );
		// One options object is shared by both sides, so they display values the same way.
		ViewOptions options = new ViewOptions( 0, ValueDisplayMode.COMPACT, false );
		left = new SideView( sash, new SideSource( ComparisonSide.SOURCE ), options );
		right = new SideView( sash, new SideSource( ComparisonSide.TARGET ), options );
	}

	/** A side of the comparison, whose context menu acts through this view. */
	private final class SideView extends DocumentView {
		SideView( Composite parent, DocumentsQuerySource source, ViewOptions options ) {
			super( parent, source, options );
		}

		@Override
		protected MenuListener createMenuListener( Menu menu ) {
			// Each side gets its own MenuActions bound to this comparison, so its copy items act
			// through this view's copy methods.
			return new DocumentContextMenu( this, new MenuActions( DifferenceView.this ) );
		}
	}

	/** Where a side's edits go: its connection's collection. */
	private final class SideSource implements DocumentsQuerySource {
		/**
		 * Picks both the collection that edits go to and the view whose documents fetchDocuments
		 * hands out.
		 */
		private final ComparisonSide side;

		SideSource( ComparisonSide side ) {
			this.side = side;
		}

		@Override
		public MongoCollection<Document> getMongoCollection() {
			return collectionOf( side );
		}

		@Override
		public void requestRefresh( boolean force ) {
			// Any refresh request, forced or not, reloads both sides from the database, not just
			// this one.
			refresh();
		}

		/** Hands the side's shown documents to the worker, in the background. */
		@Override
		public DocumentsTask fetchDocuments( boolean useUIState, TriConsumer worker ) {
			// The shown list is copied now, so the task walks a fixed snapshot of what the side
			// displayed when the fetch was asked for.
			List<Document> docs = new ArrayList<>( viewOf( side ).getDocuments() );
			// Errors are only logged as warnings; the other callbacks do nothing.
			return new DocumentsTask( () -> {
				for ( int i = 0; i < docs.size(); i++ ) {
					// Each document goes with its index and the total, e.g. the third of five as
					// (doc, 2, 5).
					worker.accept( docs.get( i ), i, docs.size() );
				}
				return new QueryResult( null, docs, 0, docs.size(), 0 );
			}, result -> { }, ( message, error ) -> Logger.warn( error, message ), () -> { } );
		}
	}

	/**
	 * Left means the source side and right the target, as collectionOf maps them.
	 */
	public void setLeftConnection( Connection leftConnection ) {
		this.leftConnection = leftConnection;
	}

	public void setRightConnection( Connection rightConnection ) {
		this.rightConnection = rightConnection;
	}

	public void setOptions( DiffOptions options ) {
		// Only the two collection settings are taken from the options.
		setSettings( options.getLeftSettings(), options.getRightSettings() );
	}

	public void setSettings( CollectionView leftSettings, CollectionView rightSettings ) {
		this.leftSettings = leftSettings;
		this.rightSettings = rightSettings;
	}

	public void setMatchSet( MatchSet matchSet ) {
		this.matchSet = matchSet;
		// The match set's lists are shown as given; nothing is read from the database until
		// refresh.
		left.setDocuments( matchSet.getSource() );
		right.setDocuments( matchSet.getTarget() );
	}

	public void setLeftTitle( String title ) {
		leftTitle.setText( title );
	}

	public void setRightTitle( String title ) {
		rightTitle.setText( title );
	}

	private MongoCollection<Document> collectionOf( ComparisonSide side ) {
		Connection connection = side == ComparisonSide.SOURCE ? leftConnection : rightConnection;
		CollectionView settings = side == ComparisonSide.SOURCE ? leftSettings : rightSettings;
		// A side without its connection or settings yields null, and the callers then skip writing
		// and reloading it.
		if ( connection == null || settings == null ) {
			return null;
		}
		return connection.getDatabase( settings.getDatabase() ).getCollection( settings.getCollection() );
	}

	private ComparisonSide sideOf( DocumentView view ) {
		// Only the left view maps to SOURCE; any other view counts as TARGET.
		return view == left ? ComparisonSide.SOURCE : ComparisonSide.TARGET;
	}

	private DocumentView viewOf( ComparisonSide side ) {
		return side == ComparisonSide.SOURCE ? left : right;
	}

	/** Sets the copy flags for the selection of one side. */
	void updateState( DocsViewState state, DocumentView view ) {
		// Copies leave the selection's side for the other one, so the left view sets the TARGET
		// flags and the right view the SOURCE ones.
		boolean toTarget = sideOf( view ) == ComparisonSide.SOURCE;
		List<DocumentValue> selected = view.getSelectedValues();
		int docs = view.getSelectedDocuments().size();
		// A field copy needs exactly one selected value that is not a whole document; one selected
		// string field gives true, a selected document or two fields give false.
		boolean field = selected.size() == 1 && !( selected.get( 0 ) instanceof t3.utils.document.Document );
		state.set( Flag.REFRESH_DIFFERENCE, matchSet != null );
		// Document and additional-element copies need exactly one selected document, while the
		// final copy-selected flag needs two or more, so the two never show together.
		state.set( toTarget ? Flag.COPY_DOC_TO_TARGET : Flag.COPY_DOC_TO_SOURCE, docs == 1 );
		state.set( toTarget ? Flag.COPY_DOC_FROM_TARGET : Flag.COPY_DOC_FROM_SOURCE, docs == 1 );
		state.set( toTarget ? Flag.COPY_FIELD_TO_TARGET : Flag.COPY_FIELD_TO_SOURCE, field );
		state.set( toTarget ? Flag.COPY_FIELD_FROM_TARGET : Flag.COPY_FIELD_FROM_SOURCE, field );
		state.set( toTarget ? Flag.COPY_ADDITIONAL_TO_TARGET : Flag.COPY_ADDITIONAL_TO_SOURCE, docs == 1 );
		state.set( toTarget ? Flag.COPY_ADDITIONAL_FROM_TARGET : Flag.COPY_ADDITIONAL_FROM_SOURCE, docs == 1 );
		state.set( toTarget ? Flag.COPY_SELECTED_TO_TARGET : Flag.COPY_SELECTED_TO_SOURCE, docs > 1 );
	}

	/** Reads the matched documents of both sides again, by their _id. */
	public void refresh() {
		refreshSide( ComparisonSide.SOURCE );
		refreshSide( ComparisonSide.TARGET );
	}

	private void refreshSide( ComparisonSide side ) {
		MongoCollection<Document> collection = collectionOf( side );
		// Skipped while the side has no collection or no match set has been given.
		if ( collection == null || matchSet == null ) {
			return;
		}
		List<Object> ids = new ArrayList<>();
		// The _ids of both lists are queried on each side, so a document copied across shows up
		// after the reload; source ids 1,2 and target ids 2,3 query $in [1,2,2,3].
		matchSet.getSource().forEach( d -> ids.add( d.get( "_id" ) ) );
		matchSet.getTarget().forEach( d -> ids.add( d.get( "_id" ) ) );
		viewOf( side ).setDocuments( collection.find( Filters.in( "_id", ids ) ).into( new ArrayList<>() ) );
	}

	/** The driver document of a side with the given id, or null. */
	private Document find( ComparisonSide side, Object id ) {
		// Linear search of the side's loaded documents by _id equality, so copies use what is
		// shown rather than reading the database again.
		for ( Document doc : viewOf( side ).getDocuments() ) {
			if ( id.equals( doc.get( "_id" ) ) ) {
				return doc;
			}
		}
		return null;
	}

	/**
	 * Copies the selected documents of the view to the other side (to), or the other side's
	 * matches of them into the view's side (from).
	 */
	void copyDocuments( DocumentView view, ComparisonSide side, boolean to ) {
		// With to the view's side gives and the named side receives; without it the roles swap,
		// e.g. on the left view (TARGET, false) reads the target match and writes it into the
		// source collection.
		ComparisonSide from = to ? sideOf( view ) : side;
		ComparisonSide into = to ? side : sideOf( view );
		MongoCollection<Document> target = collectionOf( into );
		for ( t3.utils.document.Document doc : view.getSelectedDocuments() ) {
			// A selected document without a match on the giving side is skipped.
			Document source = find( from, doc.getId() );
			if ( source != null && target != null ) {
				// The upsert replaces the receiver's document with that _id, or inserts it when
				// there is none.
				target.replaceOne( Filters.eq( "_id", doc.getId() ), source, new ReplaceOptions().upsert( true ) );
			}
		}
		// Both sides are reloaded even when nothing was written.
		refresh();
	}

	/** Copies the value of the selected field between the two matches of its document. */
	void copyField( DocumentView view, ComparisonSide side, boolean to ) {
		// Uses the first selected value and first selected document; updateState enables field
		// copies only for a single selected value.
		DocumentValue field = view.getSelectedValues().get( 0 );
		Object id = view.getSelectedDocuments().get( 0 ).getId();
		ComparisonSide from = to ? sideOf( view ) : side;
		ComparisonSide into = to ? side : sideOf( view );
		Document source = find( from, id );
		MongoCollection<Document> target = collectionOf( into );
		if ( source != null && target != null ) {
			// $set writes the giver's value at the same path, e.g. a.b.0 sets the first element of
			// array b in a; a path the giver lacks yields null, which is then stored.
			target.updateOne( Filters.eq( "_id", id ), Updates.set( field.getFieldPath(), valueAt( source, field.getFieldPath() ) ) );
			refresh();
		}
	}

	/** Copies the top-level fields that only the giving document has. */
	void copyAdditional( DocumentView view, ComparisonSide side, boolean to ) {
		Object id = view.getSelectedDocuments().get( 0 ).getId();
		ComparisonSide from = to ? sideOf( view ) : side;
		ComparisonSide into = to ? side : sideOf( view );
		Document source = find( from, id );
		// Both matches must be loaded, since the extras come from comparing their top-level keys.
		Document receiver = find( into, id );
		MongoCollection<Document> target = collectionOf( into );
		if ( source == null || receiver == null || target == null ) {
			return;
		}
		Document extra = new Document();
		// Only keys missing from the receiver are collected, so shared keys keep the receiver's
		// values; giver {_id, a, b} and receiver {_id, a} give {b}.
		source.forEach( ( key, value ) -> {
			if ( !receiver.containsKey( key ) ) {
				extra.put( key, value );
			}
		} );
		// When the receiver already has every key, nothing is written and no refresh runs.
		if ( !extra.isEmpty() ) {
			target.updateOne( Filters.eq( "_id", id ), new Document( "$set", extra ) );
			refresh();
		}
	}

	/** The value at a dotted path, array elements by index. */
	static Object valueAt( Object value, String path ) {
		// Walks one segment at a time: maps, which include org.bson documents, are read by key,
		// and lists by the segment parsed as an index, so tags.1 on {tags: [x, y]} gives y.
		// Reaching anything else before the path ends gives null, and a non-numeric segment on a
		// list throws NumberFormatException.
		Object current = value;
		for ( String part : path.split( "\\." ) ) {
			if ( current instanceof Map ) {
				current = ( (Map<?, ?>) current ).get( part );
			} else if ( current instanceof List ) {
				current = ( (List<?>) current ).get( Integer.parseInt( part ) );
			} else {
				return null;
			}
		}
		return current;
	}
}
