/*
 * Modal, resizable dialog that shows a DifferenceView for one MatchSet, with a Legend link and a
 * Close button. The four setters only store values, so they must be called before the dialog area
 * is built. createDialogArea passes the connections, options and match set into the new view, and
 * populateFields reads the titles from the match set and the settings from the options.
 */
package app.docsview.menu;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.Connection;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.dialogs.BaseDialog;
import t3.app.diff.DiffOptions;
import t3.app.diff.MatchSet;

/**
 * <h1>Multiple Match Dialog.</h1>
 */
public class MultipleMatchDialog extends BaseDialog {

	private MatchSet matchSet;
	private DifferenceView view;
	private Connection leftConnection;
	private Connection rightConnection;
	private DiffOptions options;

	public MultipleMatchDialog( Shell shell ) {
		super( shell );
		// setBlockOnOpen(true) makes open() wait until the dialog is closed.
		setBlockOnOpen( true );
		setShellStyle( SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE );
		setTitle( "Multiple Match - Differences" );
	}

	@Override
	protected void createButtonsForButtonBar( Composite parent ) {
		Link infoOID = new Link( parent, 8 );
		infoOID.setText( "<a>Legend</a>" );
		infoOID.setLayoutData( GridDataBuilder.create().align( SWT.LEFT, SWT.CENTER ).build() );
		infoOID.addSelectionListener( new LegendListener(this) );

		createExtraButtons( parent );
		// Close is given OK_ID and made the default button, and is placed after the Legend link
		// and any extra buttons.
		createButton( parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true );
	}

	@Override 
	protected Control createDialogArea( Composite parent ) {
		Composite comp = new Composite( parent, SWT.NONE );
		{
			GridDataBuilder data = GridDataBuilder.create();
			// Asks for about 900 by 400 pixels and lets the area grow with the shell.
			data.grab( true, true ).hint( 900, 400 );
			comp.setLayoutData( data.build() );
		}
		{
			GridLayout layout = LayoutFactory.gridLayout( 1 );
			comp.setLayout( layout );
		}
		{
			view = new DifferenceView( comp );
			GridDataBuilder data = GridDataBuilder.create();
			data.grab( true, true );
			view.setLayoutData( data.build() );
		}
		{
			view.setLeftConnection( this.leftConnection );
			view.setRightConnection( this.rightConnection );
			view.setOptions( this.options );
			view.setMatchSet( this.matchSet );
		}
		return comp;
	}

	@Override
	protected void populateFields() {
		// This uses view, which createDialogArea creates, so it must run after that method;
		// matchSet and options must be non-null here.
		Pair<String, String> titles = matchSet.getTitles();
		view.setLeftTitle( titles.getFirst() );
		view.setRightTitle( titles.getSecond() );
		view.setSettings( options.getLeftSettings(), options.getRightSettings() );
	}

	@Override
	protected void handleOk() {
		super.handleOk();
	}

	@Override
	protected Control createButtonBar( Composite parent ) {
		// Stretching the bar across the full width lets the Legend link sit at its left edge.
		Control buttonsComposite = super.createButtonBar( parent );
		buttonsComposite.setLayoutData( GridDataBuilder.create()
				.align( SWT.FILL, SWT.CENTER )
				.grab( true, false ).build() );
		return buttonsComposite;
	}

	public void setMatchSet( MatchSet matchSet ) {
		this.matchSet = matchSet;
	}

	public void setLeftConnection( Connection leftConnection ) {
		this.leftConnection = leftConnection;
	}

	public void setRightConnection( Connection rightConnection ) {
		this.rightConnection = rightConnection;
	}

	public void setOptions( DiffOptions options ) {
		this.options = options;
	}
}
