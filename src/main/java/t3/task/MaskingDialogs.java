package t3.task;

import com.google.common.base.Strings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.lic.License;
import t3.common.lic.LicenseManager;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeSourceAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeTargetAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.InPlaceAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ResetAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.UndoableAction;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPresenter;
import t3.eldanex.gui.datamasking.datamaskinggui.fixednumber.FixedNumber;
import t3.eldanex.gui.widgets.ConnectionSelector;
import t3.eldanex.gui.widgets.WidgetStyles;
import app.utils.connman.Connection;
import mongo.utils.InsertionMode;
import mongo.utils.Links;
import mongo.utils.PluralText;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.document.DocumentRecord;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.model.ExportChildren;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.ExportNode;
import t3.utils.sqlexport.model.ExportType;
import t3.utils.sqlexport.model.KeyField;
import t3.utils.sqlexport.model.SqlMapping;
import t3.utils.sqlexport.model.ValueField;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.gui.ColorCache;
import t3.utils.gui.theming.Theme;

/**
 * All dialogs and elements of UI, which are shared between specific components
 * of Data Masking tab.
 * 
 */
@SuppressWarnings("unchecked")
public class MaskingDialogs {
    
    /**
     * Lookup is by the exact runtime class, so a subclass of one of these actions gets no label.
     * Map.of rejects null and duplicate keys when the class is initialised.
     */
    private static final Map<Class<? extends UndoableAction>, String> COMMAND_LABELS;
    static {
        COMMAND_LABELS = Map.of(
            ResetAction.class, "Reset Configuration",
            EditMaskAction.class, "Edit Masking",
            MoveUpAction.class, "Move Up Masking",
            MoveDownAction.class, "Move Down Masking",
            RemoveAction.class, "Remove Masking",
            ChangeSourceAction.class, "Change Source",
            ChangeTargetAction.class, "Change Target",
            AddChildAction.class, "Add Child",
            AddSiblingAction.class, "Add Sibling",
            InPlaceAction.class, "In-Place Masking");
    }
    
    /**
     * Read each time a limit dialog is built, so a changed value shows up in the next dialog's
     * text.
     */
    public static int documentLimit = 1_000;
    
    /**
     * Returns whether the license that is currently in use
     * is limited, in which case the document limit applies.
     * 
     * @return If the license is limited
     */
    public static boolean isLicensed() {
        return LicenseManager.current.isLicensed();
    }
    
    /**
     * Shows the per-collection document limit. Only enterprise proof-of-concept licenses are
     * worded that way; every other license is called a free trial.
     */
    public static void showDocumentLimitDialog(Shell shell) {
        License license = InsertionMode.getLicense();
        String licenseDescription = license.isEnterprise() && license.isProofOfConcept() ?
            "proof-of-concept license" : "free trial";
        
        Dialogs.open(
            shell,
            "This data masking is limited to " +
                NumberFormat.getNumberInstance(Locale.US).format(documentLimit) +
                " documents per collection/view",
            composite -> {
                // SWT.WRAP only wraps when the link has a bounded width, which the FILL alignment
                // and horizontal grab below provide.
                Link link = new Link(composite, SWT.WRAP);
                // The <a> tags are parsed by the SWT Link into the clickable part of the text.
                link.setText("Your " + licenseDescription +
                    " grants you access to all Enterprise features, including Data Masking" +
                    " with a limit of " + NumberFormat.getNumberInstance(Locale.US).format(documentLimit) +
                    " documents per collection/view.\n\nTo mask collections of unlimited size," +
                    " learn more about our Enterprise license or get in touch with our Sales team at" +
                    " <a href=\"mailto:" + Links.salesLink.getUrl() + "\">" + Links.salesLink.getUrl() +
                    "</a>.");
                AsyncUtils.setupLink(link);
                link.setLayoutData(
                    GridDataBuilder.fill()
                        .align(SWT.FILL, SWT.BEGINNING)
                        .grab(true, false)
                        .build());
                return link;
            },
            5,
            "data_masking_documents_limit",
            new String[] { IDialogConstants.OK_LABEL },
            0,
            1);
    }
    
    /**
     * Shows nothing unless both conditions below hold.
     */
    public static void showExportLimitDialog(Shell shell, List<DataMaskingUnit> units) {
        boolean defaultFakers = isLicensed();

        // A unit counts only if its mapping exists and has at least one field; a null mapping
        // counts as having none.
        boolean someStrategies = units.stream().anyMatch(
            unit -> {
                FieldNode mapping = unit.getMapping();
                return mapping != null && mapping.getMaskedFieldCount() > 0;
            });

        if (someStrategies && defaultFakers) {
            License license = InsertionMode.getLicense();
            String licenseDescription = license.isEnterprise() && license.isProofOfConcept() ?
                    "proof-of-concept license" : "free trial";

            Dialogs.open(
                    shell,
                    "Export is limited to " +
                            NumberFormat.getNumberInstance(Locale.US).format(documentLimit) +
                            " documents per collection/view",
                    composite -> {
                        Link link = new Link(composite, SWT.WRAP);
                        link.setText("Your " + licenseDescription +
                                " grants you access to all Enterprise features, including exporting masked collections" +
                                " with a limit of " + NumberFormat.getNumberInstance(Locale.US).format(documentLimit) +
                                " documents per collection/view.\n\nTo export masked collections of unlimited size," +
                                " learn more about our Enterprise license or get in touch with our Sales team at" +
                                " <a href=\"mailto:" + Links.salesLink.getUrl() + "\">" + Links.salesLink.getUrl() +
                                "</a>.");
                        AsyncUtils.setupLink(link);
                        link.setLayoutData(
                                GridDataBuilder.fill()
                                        .align(SWT.FILL, SWT.BEGINNING)
                                        .grab(true, false)
                                        .build());
                        return link;
                    },
                    5,
                    "export_job_documents_limit",
                    new String[] { IDialogConstants.OK_LABEL },
                    0,
                    1);
        }
    }
    
    /**
     * Filters out the units that are set to overwrite their source document.
     * 
     * @param units The list of units which will be filtered.
     * @return A list containing the units that will be overwritten by Data Masking.
     */
    public static List<DataMaskingUnit> filterInPlaceUnits(Collection<DataMaskingUnit> units) {
        // isSameNamespace marks a unit whose target is its own source. The result is unmodifiable.
        return units.stream()
                    .filter(DataMaskingUnit::isSameNamespace)
                    .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Returns the prompt text paired with a MessageType id: WARNING if any unit masks in place,
     * INFORMATION otherwise.
     */
    public static Pair<String, Integer> createExecutionWarning(
            List<DataMaskingUnit> allowedUnits, boolean displayRunning) {
        StringBuilder message = new StringBuilder();
        List<DataMaskingUnit> inPlaceUnits = filterInPlaceUnits(allowedUnits);
        
        int count = allowedUnits.size();
        message.append("In total, ")
            .append(PluralText.format(count, "data masking unit"))
            .append(" will be run");
            
        // Only added when the prompt is shown for a task run.
        if (displayRunning) {
            message.append(" when this task is executed");
        }
        
        // The verb follows the in-place count: 1 gives "1 of which is set", 2 gives "2 of which
        // are set".
        if (inPlaceUnits.size() > 0) {
            message.append(String.format(
                ", %d of which %s set to overwrite their original source." +
                    " This operation could be destructive",
                inPlaceUnits.size(),
                inPlaceUnits.size() > 1 ? "are" : "is"));
        }
        
        message.append(". Would you like to continue?")
            .append(Strings.repeat(System.lineSeparator(), 2))
            .append("Available units can be managed from the Overview tab.");
        
        return Pair.create(
            message.toString(),
            inPlaceUnits.size() > 0 ? MessageType.WARNING.id : MessageType.INFORMATION.id);
    }
    
    /**
     * Provides the list of fields that are offered by the SQL export.
     * 
     * @return List with all export fields
     */
    public static List<ExportField> listSqlExportFields() {
        // A new mutable list on each call, in the order the fields are offered. Key and value
        // fields come last and are created fresh each time.
        List<ExportField> fields = new ArrayList<>();
        fields.add(ExportField.BIGINT);
        fields.add(ExportField.BOOLEAN);
        fields.add(ExportField.CHAR);
        fields.add(ExportField.CLOB);
        fields.add(ExportField.DATE);
        fields.add(ExportField.DATETIME);
        fields.add(ExportField.DECIMAL);
        fields.add(ExportField.DOUBLE);
        fields.add(ExportField.FLOAT);
        fields.add(ExportField.SMALLINT);
        fields.add(ExportField.BIT);
        fields.add(ExportField.REAL);
        fields.add(ExportField.BLOB);
        fields.add(ExportField.INTEGER);
        fields.add(ExportField.NUMERIC);
        fields.add(ExportField.TIMESTAMP);
        fields.add(ExportField.VARCHAR);
        fields.add(ExportField.TEXT);
        fields.add(ExportField.BINARY);
        fields.add(KeyField.create());
        fields.add(ValueField.create());
        
        return fields;
    }
    
    public static List<MaskingMode> listAllMaskingMethods() {
        // EnumSet iterates in declaration order, so the list follows the order of the MaskingMode
        // constants. The result is unmodifiable.
        return EnumSet.allOf(MaskingMode.class)
                      .stream()
                      .collect(Collectors.toUnmodifiableList());
    }
    
    /**
     * Checks if any of the node's siblings have the same type and name.
     * 
     * @param node Node from which siblings will be taken
     * @param name Name of the created node
     * @param type Type of the created node
     * @return True means the created node's name and type is taken,
     *         otherwise it can be inserted
     */
    public static boolean isDuplicateSibling(ContainerNode node,
                                             String name, ExportType type) {
        // The node must have a parent; a root node makes getParent() return null and the call
        // throws NullPointerException.
        Objects.requireNonNull(node, "Node cannot be null");
        return node.getParent()
                   .getChildren()
                   .stream()
                   .filter(n -> n != node) // ignores self
                   .anyMatch(
                       n -> {
                           SqlMapping export = n.getMapping();
                           // A sibling is a duplicate only if both type and name match; the same
                           // name with another type is allowed.
                           return export.getType().equals(type) &&
                                  export.getName().equals(name);
                       });
    }
    
    /**
     * Creates a new ConnectionSelector, which is initialized with parameters
     * passed to this function, using a width limit of 50.
     * 
     * @param parent widget parent
     * @param connection connection to be looked for
     * @param subject name of the subject
     * @param action name of the action for which the connection is needed
     * @param consumer consumer executed after valid choice is made
     */
    public static void showConnectionSelector(Composite parent,
                                              Connection connection,
                                              String subject,
                                              String action,
                                              BiConsumer consumer) {
        // Uses 50 as the width limit for the subject name.
        showConnectionSelectorWithWidth(
            50, parent, connection, subject, action, consumer);
    }
    
    /**
     * Creates a new ConnectionSelector, which is initialized with parameters
     * passed to this function.
     * 
     * @param widthLimit length limit of subject name string
     * @param parent widget parent
     * @param connection connection to be looked for
     * @param subject name of the subject
     * @param action name of the action for which the connection is needed
     * @param consumer consumer executed after valid choice is made
     */
    public static void showConnectionSelectorWithWidth(int widthLimit,
                                                       Composite parent,
                                                       Connection connection,
                                                       String subject,
                                                       String action,
                                                       BiConsumer consumer) {
        new ConnectionSelector(parent).show(
            connection,
            subject,
            action,
            widthLimit,
            consumer);
    }
    
    /**
     * Creates a presenter with all Data Masking commands registered.
     */
    public static MaskingPresenter createFullMaskingTabs(Composite parent) {
        // Each call makes new action instances bound to the given parent.
        MaskingPresenter tabpres= new MaskingPresenter();
        tabpres.register(EditMaskAction.of(parent), EditMaskAction.ID);
        tabpres.register(MoveUpAction.of(parent), MoveUpAction.ID);
        tabpres.register(MoveDownAction.of(parent), MoveDownAction.ID);
        tabpres.register(RemoveAction.of(parent), RemoveAction.ID);
        tabpres.register(AddChildAction.of(parent), AddChildAction.ID);
        tabpres.register(AddSiblingAction.of(parent), AddSiblingAction.ID);
        tabpres.register(ResetAction.of(parent), ResetAction.ID);
        tabpres.register(ChangeSourceAction.of(parent), ChangeSourceAction.ID);
        tabpres.register(ChangeTargetAction.of(parent), ChangeTargetAction.ID);
        tabpres.register(InPlaceAction.of(parent), InPlaceAction.ID);
        return tabpres;
    }

    /**
     * Creates a presenter with the basic Data Masking commands only. Commands
     * that change the source, the target or in-place masking, as well as reset,
     * are left out.
     * @return presenter with the basic commands
     */
    public static MaskingPresenter createBasicMaskingTabs(Composite parent) {
        // Same as the full set, without Reset, ChangeSource, ChangeTarget and InPlace.
        MaskingPresenter tabspres = new MaskingPresenter();
        tabspres.register(EditMaskAction.of(parent), EditMaskAction.ID);
        tabspres.register(MoveUpAction.of(parent), MoveUpAction.ID);
        tabspres.register(MoveDownAction.of(parent), MoveDownAction.ID);
        tabspres.register(RemoveAction.of(parent), RemoveAction.ID);
        tabspres.register(AddChildAction.of(parent), AddChildAction.ID);
        tabspres.register(AddSiblingAction.of(parent), AddSiblingAction.ID);
        return tabspres;
    }
    
    /**
     * Returns the item seen most often, or empty when no item repeats. An empty list also gives
     * empty, because both sizes are 0.
     */
    public static <T> Optional<T> findMostFrequent(List<T> items) {
        Map<T, Integer> frequencyMap = new HashMap<>();
        for (T item: items) {
            Integer countItem = frequencyMap.get(item);
            frequencyMap.put(item, countItem == null ? 1 : countItem + 1);
        }

        // if every item occurs only once, do not return any
        // item, because there is no most commonly occurring one
        if (frequencyMap.size() == items.size()) {
            return Optional.empty();
        }

        Map.Entry<T, Integer> mostFrequent = null;
        for (Map.Entry<T, Integer> entry: frequencyMap.entrySet()) {
            // The strict comparison keeps the first entry seen among equal counts. HashMap order
            // is unspecified, so with a tie such as [a, a, b, b] either item can be returned.
            if ((mostFrequent == null || entry.getValue() > mostFrequent.getValue())) {
                mostFrequent = entry;
            }
        }

        if (mostFrequent == null) {
            return Optional.empty();
        }
        return Optional.of(mostFrequent.getKey());
    }
    
    /**
     * Creates a list of names of nested nodes. Their
     * names are in top-down order, meaning that the
     * first one is a direct child of root and so on.
     * Root's name is not included in the list.
     * 
     * @param node lowest node in nesting
     * @return list of node names
     */
    public static List<String> getNodePath(ContainerNode node) {
        // Example: for root > a > b, calling this with b gives [a, b]. A root node gives an empty
        // list.
        List<String> path = new ArrayList<>();
        
        ContainerNode curr = node;
        while (curr.getParent() != null) {
            SqlMapping export = curr.getMapping();
            path.add(export.getName());
            
            curr = curr.getParent();
        }
        
        Collections.reverse(path);
        return Collections.unmodifiableList(path);
    }
    
    /**
     * Looks up the value of the given node in the document,
     * following the node's path from the root.
     * If the document has no value at that path,
     * the result is empty.
     * 
     * @param doc document from which the object will be drawn
     * @param node lowest node in nesting
     * @return object representing the nested item
     */
    public static Optional<Object> findNodeValue(DocumentRecord doc, ContainerNode node) {
        Objects.requireNonNull(doc);
        Objects.requireNonNull(node);
        List<String> path = MaskingDialogs.getNodePath(node);
        // A null from getNestedValue, including a missing path, becomes an empty Optional.
        return Optional.ofNullable(doc.getNestedValue(path));
    }
    
    public static boolean confirmInPlaceOverwrite(Shell shell) {
        // Returns true only when the first button, "Yes", is chosen; any other result counts as
        // No.
        return Dialogs.showRememberedChoice(
            shell,
            "Warning: Overwriting Source Collection",
            "Overwriting the source collection can be destructive. " +
                "When proceeding, Data Masking will be done in place and the original documents" +
                " will be overwritten. Masking the \"_id\" field will also be disabled.\n\n" +
                "Would you like to continue?",
            4,
            "DataMaskingUnitTab_inPlaceWarningDialog",
            new String[]{ "Yes",
                          "No" },
            0, 1)
            == 0;
    }
    
    /**
     * Returns true only when the masked and input values are equal and the user then declines the
     * in-place warning. Unequal values return false without showing a dialog.
     */
    public static boolean confirmUnchangedConfig(Shell shell,
                                                 FixedNumber masked,
                                                 FixedNumber input) {
        if (masked.equals(input)) {
            return !confirmInPlaceOverwrite(shell);
        }
    
        return false;
    }
    
    /**
     * If a requirement function returns false, the enforcer
     * function will be applied to the document which failed
     * the user defined requirement.
     *
     * @param doc document to which the function will be applied
     * @param requirement function which validates the document
     * @param enforcer function which is executed on a document
     *                 that failed validation
     */
    public static void enforceRequirement(DocumentRecord doc,
                                          Function<DocumentRecord, Boolean> requirement,
                                          Consumer<DocumentRecord> enforcer) {
        Objects.requireNonNull(doc, "document cannot be null");
        Objects.requireNonNull(requirement, "requirement cannot be null");
        Objects.requireNonNull(enforcer, "enforcer cannot be null");
        
        // The requirement must not return null, since unboxing a null Boolean throws
        // NullPointerException.
        if (!requirement.apply(doc)) {
            enforcer.accept(doc);
        }
    }
    
    /**
     * Makes sure that the document contains the ObjectId field,
     * inserting it if required.
     * 
     * @param doc document which will be edited
     */
    public static void ensureObjectId(DocumentRecord doc) {
        // An existing _id is left untouched. A missing one gets a new ObjectId at position 0, so
        // it becomes the first field.
        MaskingDialogs.enforceRequirement(
            doc,
            d -> d.getValue("_id") != null,
            d -> d.insert(
                0,
                new DocumentValue(
                    "_id",
                    FieldType.OBJECT_ID,
                    new org.bson.types.ObjectId())));
    }

    /**
     * Creates an object containing the summary of the most relevant execution data.
     * @param executedUnits units used in the operation which need to be summed up
     * @return summary of multiple execution properties
     */
    public static Document buildExecutionSummary(List<DataMaskingUnit> executedUnits) {
        // The lists are in the same order as executedUnits, so index i in each list refers to the
        // same unit.
        Document executionDoc = new Document();

        executionDoc.put("nrUnitsExecuted", executedUnits.size());

        // Uses the same in-place test as filterInPlaceUnits, so this count matches the one in the
        // execution warning.
        long nrInPlaceUnitsExecuted = executedUnits.stream()
                .filter(DataMaskingUnit::isSameNamespace)
                .count();
        executionDoc.put("nrUnitsMaskedInPlaceExecuted", nrInPlaceUnitsExecuted);

        List<Integer> nrFieldsPerUnit = executedUnits.stream().
                map(DataMaskingUnit::getMapping).
                map(FieldNode::getMaskedFieldCount).
                collect(Collectors.toUnmodifiableList());
        executionDoc.put("nrOfFieldsMaskedPerUnit", nrFieldsPerUnit);

        List<String> mostFrequentMethodPerUnit = executedUnits.stream().
                map(DataMaskingUnit::getMapping).
                map(FieldNode::getMostCommonMethod).
                map(MaskingMode::getDescription).
                collect(Collectors.toUnmodifiableList());
        executionDoc.put("mostCommonMaskingMethodPerUnit", mostFrequentMethodPerUnit);

        return executionDoc;
    }
    
    /**
     * Creates a label, which displays text and an action button,
     * separated by the divider.
     * 
     * @param parent parent composite
     * @param title text displayed before button
     * @param buttonStringary expression returning String,
     *                        label of the button
     * @param action action executed on button press
     * @return label
     */
    public static Label createLabeledButton(Composite parent,
                                            String title,
                                            Supplier<String> buttonStringary,
                                            Runnable action) {
        // A two-column row with the title and the button, with a separator spanning both columns
        // underneath.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(
            GridLayoutBuilder.create()
                .columns(2)
                .equalWidth(true)
                .spacing(0, 5)
                .margins(0, 0, 1, 0)
                .build());
        
        composite.setLayoutData(
            GridDataBuilder.create()
                .span(2, 1)
                .grab(true, false)
                .align(SWT.FILL, SWT.BOTTOM)
                .build());
        
        Label label = new Label(composite, SWT.HORIZONTAL);
        label.setLayoutData(
            GridDataBuilder.create()
                .grab(true, false)
                .align(SWT.FILL, SWT.BOTTOM)
                .build());
        label.setText(title + " ");
        
        // SWT.FLAT together with the paint listener below makes the button look like a link.
        Button actionButton = new Button(composite, SWT.FLAT);
        actionButton.setLayoutData(
            GridDataBuilder.create()
                .grab(true, false)
                .align(SWT.RIGHT, SWT.BOTTOM)
                .build());
        actionButton.setText(buttonStringary.get());
        actionButton.setBackground(composite.getBackground());
        
        // Draws over the native button on every paint: fills it with the parent background, then
        // draws the text in the link colour. The text is read from the supplier each time, so it
        // follows the current state.
        actionButton.addPaintListener(e -> {
            e.gc.setBackground(composite.getBackground());
            e.gc.fillRectangle(e.x, e.y, e.width, e.height);
            
            // The RGB value is the fallback used when the theme has no "links" colour.
            e.gc.setForeground(Theme.getColor(
                "links", ColorCache.getColor(68, 128, 234)));
            e.gc.drawText(
                buttonStringary.get(),
                0, e.gc.textExtent(buttonStringary.get()).y / 2);
        });
        actionButton.addSelectionListener(
            new ActionButtonListener(action, actionButton, buttonStringary, composite));
        
        // Makes the label bold from its current font. With no FontData the label keeps the default
        // font.
        Font initial = label.getFont();
        FontData[] data = initial.getFontData();
        if (data.length > 0) {
            Font font = new Font(
                initial.getDevice(),
                data[0].getName(),
                data[0].getHeight(),
                data[0].getStyle() | SWT.BOLD);
            // A Font created with new must be disposed explicitly, so it is tied to the label's
            // lifetime.
            label.addDisposeListener(ev -> font.dispose());
            label.setFont(font);
        }
        
        new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR)
            .setLayoutData(
                GridDataBuilder.create()
                    .grab(true, false)
                    .span(2, 1)
                    .align(SWT.FILL, SWT.CENTER)
                    .build());
        
        // Returns the label, not the enclosing composite.
        return label;
    }
    
    /**
     * Specifies technique type, creates a group
     * of components which manage to create a masking technique
     * container.
     * 
     * @param parent parent widget
     * @param technique string representation of the technique
     * @param factory container creation function
     * @return group of components enclosed in a composite.
     */
    public static Composite
    createTechniqueSection(Composite parent, String technique, Function<Composite, ? extends Control> factory) {
        // Checked before any widget is created, so a null factory leaves no partly built section
        // behind.
        Objects.requireNonNull(factory);
        
        Composite selectionComposite = new Composite(parent, SWT.NONE);
        selectionComposite.setLayout(
            GridLayoutBuilder.create()
                .columns(2)
                .equalWidth(false)
                .spacing(0, 0)
                .margins(10, 10)
                .build());
        selectionComposite.setLayoutData(
            GridDataBuilder.fill()
                .grab(true, false)
                .build());
    
        // A StackLayout shows only its topControl. The "Data Masking Technique:" label is created
        // but stays hidden while dynamicLabel is on top.
        StackLayout buttonLayout = new StackLayout();
        Composite buttonComposite = new Composite(selectionComposite, SWT.NONE);
        buttonComposite.setLayout(buttonLayout);

        Label staticLabel = new Label(buttonComposite, SWT.LEFT);
        staticLabel.setText("Data Masking Technique:");
        WidgetStyles.styleLabel(staticLabel);

        Label dynamicLabel = new Label(buttonComposite, SWT.NONE);
        dynamicLabel.setText(technique);
        WidgetStyles.styleLabel(dynamicLabel);

        // The factory's control goes into selectionComposite, next to the stacked labels in the
        // second column.
        Control dynamicButton = factory.apply(selectionComposite);
        WidgetStyles.styleControl(dynamicButton);

        buttonLayout.topControl = dynamicLabel;
        
        return selectionComposite;
    }
    
    /**
     * Translates an action to its string label. Every class which is
     * specified in the translation Map will return a valid value,
     * any other class returns an empty string.
     * 
     * @param command command of which the command will be translated
     * @return command string name
     * @throws NullPointerException when command is null
     */
    public static String getCommandLabel(UndoableAction command) {
        Objects.requireNonNull(command, "command to be translated cannot be null");
        // An action that is not in COMMAND_LABELS is logged and gets an empty label instead of an
        // exception.
        String label = COMMAND_LABELS.get(command.getClass());
        if (label == null) {
            Logger.warn("No string translation for the requested command was registered.");
            return "";
        }
    
        return label;
    }
    
    /**
     * Creates a pair of two lists.
     * The first one contains nodes which posses the designated method as their masking method,
     * whereas the other one contains all the rest.
     * 
     * @param nodes node list to be split
     * @param method designated method to compare the other elements with
     */
    public static Pair<List<ContainerNode>, List<ContainerNode>>
    splitByMethod(List<ContainerNode> nodes, MaskingMode method) {
        Objects.requireNonNull(
            nodes,
            "The list of nodes to be split cannot be null");
        Objects.requireNonNull(
            method,
            "Method cannot be null");
        
        // partitioningBy always creates both keys, so both lists are non-null, even if empty. ==
        // is enough for enum constants.
        Map<Boolean, List<ContainerNode>> mappedNodes = nodes.stream()
            .collect(Collectors.partitioningBy(
                n -> n.getMaskingMode() == method));
        
        return Pair.create(
            mappedNodes.get(Boolean.TRUE),
            mappedNodes.get(Boolean.FALSE));
    }
    
    public static ExportNode buildExportTree(String name, List<DocumentRecord> docs) {
        // Every field of every document becomes a direct child of root, in document order. A field
        // present in several documents is added once per document. An empty list gives a root with
        // no children.
        ExportChildren parent = new ExportChildren();
        ExportNode root = new ExportNode(null, name, parent);
    
        List<DocumentValue> fields = docs.stream()
            .map(DocumentRecord::getChildren)
            .flatMap(Collection::stream)
            .collect(Collectors.toList());
        
        for (DocumentValue field : fields) {
            parent.add(ExportNode.createNode(root, field, false));
        }
    
        return root;
    }
}
