/*
 * Panel asking whether the child table's columns become fields. It holds a combo of
 * ChildFieldsMode values and a text field for the nested object's name, which is shown only while
 * the nested-object mode is selected.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.ComboSelector;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

public class NestedObjectComposite extends Composite
{
    private final ComboSelector<ChildFieldsMode> nestedChoice;
    private final Text nameField;

    public NestedObjectComposite(Composite parent, int style)
    {
        super(parent, style);

        setLayout(GridLayoutBuilder.fillDefaults().create());
        setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(4, 4).create());

        Label label = new Label(this, SWT.NONE);
        label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        label.setText("Do you want to add fields for all the columns in the child table?");

        // The combo starts on NESTED_OBJECT, so the name row starts visible to match, and the
        // listener below only handles later changes.
        nestedChoice = ComboSelector.create(this, ChildFieldsMode.class, ChildFieldsMode.NESTED_OBJECT,
                ChildFieldsMode::getDescription);
        nestedChoice.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        final Composite nameContainer = new Composite(this, SWT.NONE);
        nameContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        nameContainer.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());

        Label nameLabel = new Label(nameContainer, SWT.NONE);
        nameLabel.setLayoutData(GridDataBuilder.fillDefaults().align(1, SWT.CENTER).create());
        nameLabel.setText("Name for the nested object:");

        nameField = (Text)WidgetFactory.TEXT.createWidget(nameContainer);
        nameField.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(true, false).create());
        nameField.setText("");

        // Hiding the name row does not clear its text.
        nestedChoice.addSelectionListener(t -> nameContainer.setVisible(t == ChildFieldsMode.NESTED_OBJECT));
    }

    public ChildFieldsMode getSelectedType()
    {
        return nestedChoice.getSelected();
    }

    /**
     * Returns the typed text in every mode, even while the name row is hidden; it is empty until
     * the user types or setNestedObjectName is called.
     */
    public String getNestedObjectName()
    {
        return nameField.getText();
    }
    
    /**
     * SWT Text rejects a null string with IllegalArgumentException, so name must not be null.
     */
    public void setNestedObjectName(String name)
    {
        nameField.setText(name);
    }
}
