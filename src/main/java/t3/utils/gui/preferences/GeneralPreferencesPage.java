/*
 * Builds a general settings page with a theme choice, a notification duration, three
 * tree-visibility checkboxes and six colour slots that each pair a colour with a field type.
 * Widget listeners only write into this page's fields, and nothing reaches AppSettings until
 * performApply copies every buffered value back, so createContents must run before performApply.
 * Slot type choices are held as indices into fieldTypes after it is sorted by description, and
 * collectSelectedTypes turns them back into FieldType values.
 */
package t3.utils.gui.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import mongo.utils.ColorConverter;
import t3.utils.document.FieldType;
import t3.utils.gui.ColorCache;
import t3.utils.gui.ComboSelector;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.theming.Theme2;
import t3.utils.settings.AppSettings;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.swt.ImageResources;
import t3.utils.tabs.WidgetFactory;

class GeneralPreferencesPage implements PreferencesPage {
    private ComboSelector themeSelector;
    /**
     * Buffered copy of the saved duration in milliseconds; the duration combo overwrites it and
     * performApply saves it.
     */
    private long notificationDuration = AppSettings.getInstance().getNotificationDuration();
    private static final int SLOT_COUNT = 6;
    /**
     * Arrays.asList gives a fixed-size list that still allows sort, which createContents relies
     * on; its sorted order defines combo item positions.
     */
    private List<FieldType> fieldTypes = Arrays.asList(new FieldType[]{FieldType.UNKNOWN, FieldType.NULL, FieldType.OBJECT_ID, FieldType.DBREF, FieldType.OBJECT, FieldType.ARRAY, FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.TIMESTAMP, FieldType.CODE, FieldType.CODE_WITH_SCOPE, FieldType.REGEX, FieldType.BINARY, FieldType.SYMBOL, FieldType.MIN_KEY, FieldType.MAX_KEY});
    /**
     * Per-slot state that the slot listeners can reach, since this page is handed to them: colour
     * as an int passed to ColorConverter.toRgb, and type as an index into the sorted fieldTypes.
     */
    int[] slotColors = new int[SLOT_COUNT];
    int[] slotTypes = new int[SLOT_COUNT];
    Label[] slotLabels = new Label[SLOT_COUNT];
    Combo[] slotCombos = new Combo[SLOT_COUNT];
    /**
     * Checkbox states, seeded from settings and saved only in performApply.
     */
    private boolean showFunctions = AppSettings.getInstance().isShowFunctions();
    private boolean showUsers = AppSettings.getInstance().isShowUsers();
    private boolean showRoles = AppSettings.getInstance().isShowRoles();

    GeneralPreferencesPage() {
    }

    @Override
    public Composite createContents(Composite parent) {
        Composite composite = new Composite(parent, 0);
        composite.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        composite.setLayout(GridLayoutBuilder.create().equalWidth(true).margins(10, 10).spacing(10, 10).build());
        Composite themeComposite = new Composite(composite, 0);
        themeComposite.setLayout(LayoutFactory.gridLayout(2));
        themeComposite.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        Label themeLabel = new Label(themeComposite, 0);
        themeLabel.setText("Theme (requires restart):");
        // The theme is read from this selector only at apply time; no listener is attached.
        this.themeSelector = new ComboSelector(themeComposite, new ArrayList(Arrays.asList(Theme2.values())), AppSettings.getInstance().getTheme(), (Function<Theme2, String>) Theme2::getName);
        this.themeSelector.setLayoutData(GridDataBuilder.create().align(4, 16777216).grab(false, false).build());
        Composite notificationComposite = new Composite(composite, 0);
        notificationComposite.setLayout(LayoutFactory.gridLayout(2));
        notificationComposite.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        Label notificationLabel = new Label(notificationComposite, 0);
        notificationLabel.setText("Notifications duration:");
        // Selecting a duration only updates the buffered field; labels come from formatDuration,
        // so 10000L shows as 10 secs.
        new ComboSelector(notificationComposite, Arrays.asList(3000L, 5000L, 10000L), this.notificationDuration, (Function<Long, String>) this::formatDuration).addSelectionListener((Consumer<Long>) (duration) -> this.notificationDuration = duration);
        Button showStoredFunctionsButton = new Button(composite, 32);
        showStoredFunctionsButton.setText("Show stored functions in the \"Open Connections\" tree");
        showStoredFunctionsButton.setSelection(this.showFunctions);
        // Each checkbox listener copies its current selection into the matching field.
        showStoredFunctionsButton.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> {
            this.showFunctions = showStoredFunctionsButton.getSelection();
        }));
        Button showUsersButton = new Button(composite, 32);
        showUsersButton.setText("Show users in the \"Open Connections\" tree");
        showUsersButton.setSelection(this.showUsers);
        showUsersButton.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> {
            this.showUsers = showUsersButton.getSelection();
        }));
        Button showRolesButton = new Button(composite, 32);
        showRolesButton.setText("Show roles in the \"Open Connections\" tree");
        showRolesButton.setSelection(this.showRoles);
        showRolesButton.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> {
            this.showRoles = showRolesButton.getSelection();
        }));
        Composite colorComposite = new Composite(composite, 0);
        colorComposite.setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(0, 0, 5, 0).build());
        colorComposite.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        Label separatorLabel3 = new Label(colorComposite, 0);
        separatorLabel3.setText("Configure colors to be used in the tree or table view:");
        ColorSlotComposite colorSelectorPanel = new ColorSlotComposite(colorComposite, 0);
        // Sorting must happen before slot types are looked up with indexOf and before combo items
        // are added, so that a combo item index and a fieldTypes index name the same type.
        this.fieldTypes.sort(Comparator.comparing(FieldType::getDescription));
        AppSettings appSettings = AppSettings.getInstance();
        List<Integer> predefinedSlotColors = appSettings.getSlotColors();
        List<FieldType> predefinedSlotTypes = appSettings.getSlotTypes();
        // Saved lists shorter than six leave the remaining slots at 0, giving colour 0 and the
        // first type in sorted order; saved entries past the sixth are ignored.
        for(int index = 0; index < 6; ++index) {
            // A per-iteration final copy, so the lambda and the listeners each capture their own
            // slot number rather than the loop variable.
            final int slot = index;
            if (index < predefinedSlotColors.size()) {
                Integer predefined = (Integer)predefinedSlotColors.get(index);
                this.slotColors[index] = predefined;
            }

            if (index < predefinedSlotTypes.size()) {
                FieldType slotType = (FieldType)predefinedSlotTypes.get(index);
                this.slotTypes[index] = this.fieldTypes.indexOf(slotType);
            }

            Label coloredLabel = new Label(colorSelectorPanel, 0);
            coloredLabel.setText("    ");
            coloredLabel.setBackground(ColorCache.getColor(ColorConverter.toRgb(this.slotColors[index])));
            this.slotLabels[index] = coloredLabel;
            this.slotCombos[index] = (Combo)WidgetFactory.COMBO.createWidget(colorSelectorPanel);
            this.slotCombos[index].setLayoutData(GridDataBuilder.create().align(4, 16777216).grab(true, false).build());
            this.fieldTypes.forEach((type) -> {
                this.slotCombos[slot].add(type.toString());
            });
            // Items were added in sorted fieldTypes order, so this index selects the saved type.
            this.slotCombos[index].select(this.slotTypes[index]);
            this.slotCombos[index].addSelectionListener(new SlotTypeSelectionListener(this, slot));
            Button editButton = new Button(colorSelectorPanel, 0);
            editButton.setImage(ImageResources.getEditIcon());
            editButton.setToolTipText("Edit the type color for this slot");
            editButton.addSelectionListener(new EditSlotColorListener(this, colorSelectorPanel, slot));
        }

        // One Apply button below all slots, spanning three cells to match the label, combo and
        // edit button each slot adds, and handled by ApplyColorsListener.
        Button button = new Button(colorSelectorPanel, 0);
        button.setText("    Apply    ");
        button.setLayoutData(GridDataBuilder.create().span(3, 1).align(131072, 16777216).grab(true, false).build());
        button.addSelectionListener(new ApplyColorsListener(this));

        return composite;
    }

    /**
     * Copies the given slot combo's current selection index into slotTypes so that performApply
     * sees the latest choice.
     */
    final void storeSlotSelection(int index) {
        this.slotTypes[index] = this.slotCombos[index].getSelectionIndex();
    }

    @Override
    public ApplyResult performApply() {
        if (this.slotTypes != null) {
            // Writes every buffered value to AppSettings in one pass; themeSelector must already
            // have been built by createContents.
            Theme2 theme2 = (Theme2)this.themeSelector.getSelected();
            AppSettings.getInstance().setTheme(theme2);
            AppSettings.getInstance().setNotificationDuration(this.notificationDuration);
            // Slot colours are boxed into a list in slot order.
            List<Integer> slotColorList = (List)Arrays.stream(this.slotColors).boxed().collect(Collectors.toList());
            AppSettings.getInstance().setSlotColors(slotColorList);
            List<FieldType> selectedTypes = this.collectSelectedTypes();
            AppSettings.getInstance().setSlotTypes(selectedTypes);
            AppSettings.getInstance().setShowFunctions(this.showFunctions);
            AppSettings.getInstance().setShowUsers(this.showUsers);
            AppSettings.getInstance().setShowRoles(this.showRoles);
        }

        return null;
    }

    /**
     * Maps each slot's stored index back through the sorted fieldTypes, giving one FieldType per
     * slot in slot order; for example, slotTypes starting {0, 2} yields the first and third types
     * by description.
     */
    private List<FieldType> collectSelectedTypes() {
        List<FieldType> result = new ArrayList();
        int[] selections = this.slotTypes;
        int count = selections.length;

        for(int i = 0; i < count; ++i) {
            int selection = selections[i];
            FieldType selectedType = (FieldType)this.fieldTypes.get(selection);
            result.add(selectedType);
        }

        return result;
    }

    @Override
    public void dispose() {
    }

    /**
     * Integer division of milliseconds by 1000, so 3000 gives "3 secs" and a remainder such as
     * 3500's is dropped.
     */
    private String formatDuration(long duration) {
        return duration / 1000L + " secs";
    }
}
