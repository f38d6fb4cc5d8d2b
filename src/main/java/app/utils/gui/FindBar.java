/*
 * Builds a five-column row holding a search field, match-case and whole-word checkboxes, a status
 * label and a close button. Every edit, Enter or option toggle re-counts matches through the
 * FindableView and shows the count in the status label. Showing and hiding go through setShown,
 * which also excludes the row from the parent's grid so a hidden bar takes no space. Closing
 * clears the text and asks the view to drop its highlights and reset its find state.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * Find row for a {@link FindableView}: a search field with match count, case and whole-word
 * options and a close button; hidden until opened when created hidden.
 */
public class FindBar extends Composite
{
    private final FindableView view;
    private final Text searchText;
    private final Label status;
    private final Button caseButton;
    private final Button wordButton;
    private int matches;

    public FindBar( Composite parent, int style, FindableView view, boolean closable, boolean caseOption,
            boolean wordOption, boolean hidden )
    {
        super( parent, style );
        this.view = view;
        setLayout( new GridLayout( 5, false ) );
        // setShown casts this layout data to GridData, so replacing it with another kind would
        // break showing and hiding.
        setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        searchText = new Text( this, SWT.BORDER | SWT.SEARCH );
        searchText.setMessage( "Find" );
        searchText.setLayoutData( new GridData( 200, SWT.DEFAULT ) );
        searchText.addListener( SWT.DefaultSelection, e -> find() );
        searchText.addListener( SWT.Modify, e -> find() );
        caseButton = new Button( this, SWT.CHECK );
        caseButton.setText( "Match case" );
        // An invisible button still keeps its grid cell, so the columns stay in the same place
        // whichever options are offered.
        caseButton.setVisible( caseOption );
        caseButton.addListener( SWT.Selection, e -> find() );
        wordButton = new Button( this, SWT.CHECK );
        wordButton.setText( "Whole word" );
        wordButton.setVisible( wordOption );
        wordButton.addListener( SWT.Selection, e -> find() );
        status = new Label( this, SWT.NONE );
        status.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        Button close = new Button( this, SWT.PUSH );
        close.setText( "Close" );
        close.setVisible( closable );
        close.addListener( SWT.Selection, e -> closeFind() );
        // Runs last so the parent is laid out only after every child exists.
        setShown( !hidden );
    }

    public void setOptions( boolean caseSensitive, boolean wholeWord )
    {
        caseButton.setSelection( caseSensitive );
        wordButton.setSelection( wholeWord );
    }

    public void openFind()
    {
        setShown( true );
        searchText.setFocus();
        searchText.selectAll();
    }

    public void closeFind()
    {
        setShown( false );
        // Setting empty text fires the Modify listener, so find() sets matches to 0 and clears the
        // status before the view is reset.
        searchText.setText( "" );
        view.clearFindHighlights();
        view.resetFind();
    }

    /**
     * Follows the view's content: searching is possible only while it has rows.
     */
    public void refresh()
    {
        setEnabled( view.getTaskCount() > 0 );
    }

    public boolean hasResults()
    {
        return matches > 0;
    }

    public void addMenuItems( Menu menu )
    {
        MenuItem item = new MenuItem( menu, SWT.PUSH );
        item.setText( "Find..." );
        item.addListener( SWT.Selection, e -> openFind() );
    }

    private void find()
    {
        String text = searchText.getText();
        // Empty text gives 0 without asking the view.
        matches = text.isEmpty() ? 0 : view.countMatches( text, caseButton.getSelection(), wordButton.getSelection() );
        // For example, 1 shows "1 match", 3 shows "3 matches", typed text with no hits shows "0
        // matches", and empty text shows nothing.
        status.setText( text.isEmpty() ? "" : matches == 1 ? "1 match" : matches + " matches" );
        // Re-lays out the row so the label fits its new text.
        layout();
    }

    private void setShown( boolean shown )
    {
        setVisible( shown );
        ((GridData) getLayoutData()).exclude = !shown;
        // Re-lays out the parent and all its descendants so the row gives up or takes back its
        // space.
        getParent().layout( true, true );
    }
}
