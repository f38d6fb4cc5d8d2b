/*
 * Lists every task type except FAILED_TO_LOAD by description, with OK disabled until a row is
 * picked. A selection stores the matching type and enables OK. A double click confirms through
 * `okPressed`, and `getSelectedType` reports the choice.
 */
package t3.f.task;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks which type of task to create; OK is enabled once a type is picked, a double click picks
 * and confirms.
 */
class TaskTypeDialog extends Dialog
{
    /**
     * Filled in enum order and added to the list in that same order, so a list index is also an
     * index here.
     */
    private final List<TaskType2> types = Arrays.stream( TaskType2.values() )
            .filter( type -> type != TaskType2.FAILED_TO_LOAD )
            .collect( Collectors.toList() );
    /**
     * Null until a row is selected.
     */
    private TaskType2 selectedType;

    TaskTypeDialog( Shell shell )
    {
        super( shell );
    }

    @Override
    protected void configureShell( Shell shell )
    {
        super.configureShell( shell );
        shell.setText( "New Task" );
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {
        Composite area = (Composite) super.createDialogArea( parent );
        new Label( area, SWT.NONE ).setText( "Select the type of task to create:" );
        org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List( area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL );
        list.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        types.forEach( type -> list.add( type.getDescription() ) );
        list.addListener( SWT.Selection, e -> {
            // The list is single-selection, so the index picks exactly one type.
            selectedType = types.get( list.getSelectionIndex() );
            getButton( IDialogConstants.OK_ID ).setEnabled( true );
        } );
        list.addListener( SWT.DefaultSelection, e -> okPressed() );
        return area;
    }

    @Override
    protected void createButtonsForButtonBar( Composite parent )
    {
        super.createButtonsForButtonBar( parent );
        // Runs after the base class has created the buttons, so the OK button exists when it is
        // disabled.
        getButton( IDialogConstants.OK_ID ).setEnabled( false );
    }

    TaskType2 getSelectedType()
    {
        return selectedType;
    }
}
