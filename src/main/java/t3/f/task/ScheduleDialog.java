/*
 * Edits a task schedule in a dialog with three stacked pages (one-off, daily and recurring),
 * picked through a combo whose item order matches the page list. Each page stores a
 * ScheduleBinding as its widget data. refreshPreview asks the visible page's binding to rebuild
 * the shared schedule field, then updates the preview text and the Save button's enabled state.
 * After the contents are built, applyToControls picks the binding that fits the incoming schedule
 * and loads its values into the widgets, which also selects the right page. Save runs
 * validateSchedule, which checks only one-off moments.
 */
package t3.f.task;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import mongo.utils.Platform;
import mongo.utils.PluralText;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.theming.Theme;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.WidgetFactory;

public class ScheduleDialog extends BaseDialog {

    /**
     * The constructor fills this and applyToControls reads it. Every refreshPreview replaces it
     * with what the visible page's binding builds, so getSchedule returns the last previewed
     * value.
     */
    t3.task.Schedule schedule;
    /**
     * Bold copy of the container font, created in createDialogArea and disposed with the
     * container. It stays null when the font has no data.
     */
    private Font font = null;
    private Combo typeCombo;
    private Button saveButton = null;
    /**
     * Selects combo entry n and shows its page: 0 is one-off, 1 daily, 2 recurring, in the order
     * createSchedulePanels adds them.
     */
    Consumer showPage;
    /**
     * Returns the page for the combo's selected index, or null when nothing is selected.
     */
    private Supplier activePanel;
    /**
     * Maps a schedule to the binding of the page that can show it, or to null for other schedule
     * types.
     */
    private Function bindingFor;
    /**
     * Zone label of the one-off page only. The daily and recurring pages keep their own labels
     * inside their bindings.
     */
    private Label summaryLabel;
    /**
     * Preview text box on the recurring page. refreshPreview writes into it whichever page is
     * visible.
     */
    private Label warningLabel;
    MonthDayBar monthDayPicker;
    DayOfWeekBar weekdayPicker;
    /**
     * Hint colour for the zone labels: a theme colour in dark themes and a fixed grey otherwise.
     */
    private final Color hintColor;

    /**
     * A null schedule is replaced by one for the current day at 00:00. The hint colour is fixed
     * here, before any widget exists.
     */
    public ScheduleDialog(Shell shell, t3.task.Schedule initialSchedule) {
        super(shell);
        schedule = initialSchedule;
        if (schedule == null) {
            schedule = createDefaultSchedule();
        }
        setTitle("Task schedule editor");
        hintColor = t3.utils.gui.theming.ThemeManager.CURRENT.isDarkTheme() ?
            Theme.getColor("text-placeholder") :
            t3.utils.gui.ColorCache.getColor(127, 127, 127);
    }

    public t3.task.Schedule getSchedule() {
        return schedule;
    }

    /**
     * Builds a one-off schedule for the current day at 00:00 in the system default zone. Because
     * validateSchedule compares against now, Save rejects this moment at any later time of day
     * until the user changes it.
     */
    private t3.task.Schedule createDefaultSchedule() {
        ZoneId zoneId = ZoneId.systemDefault();
        ZonedDateTime zonedNow = ZonedDateTime.now(zoneId);
        return new t3.task.OnceSchedule(
            zoneId,
            zonedNow.getYear(),
            zonedNow.getMonthValue(),
            zonedNow.getDayOfMonth(),
            0,
            0
        );
    }

    /**
     * Button order follows the platform: Save comes first on Windows and Cancel first elsewhere.
     * Save uses id 3, and SaveSelectionListener sets OK as the return code itself before closing.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        if (Platform.isWindows()) {
            saveButton = createButton(parent, 3, "Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
            saveButton = createButton(parent, 3, "Save", true);
        }
        saveButton.addSelectionListener(new SaveSelectionListener(this));
    }

    /**
     * The bold font must exist before createExecutionSection, which applies it to the heading. The
     * panels are built after the combo because createSchedulePanels fills the combo's items.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = createContentArea(parent);

        FontData[] fontData = container.getFont().getFontData();
        if (fontData.length > 0) {
            font = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
            // The font is created here, so it is released together with the container.
            container.addDisposeListener(event -> font.dispose());
        }

        createExecutionSection(container);
        createSchedulePanels(container);
        return container;
    }

    /**
     * Runs applyToControls after the base class's own step, once the page bindings from
     * createDialogArea are in place. applyTo switches pages, which in turn runs refreshPreview.
     */
    @Override
    protected void afterCreateContents() {
        super.afterCreateContents();
        applyToControls();
    }

    /**
     * Reuses the base dialog area and gives it a fill-and-grab grid with margins of 20 and spacing
     * of 10.
     */
    private Composite createContentArea(Composite parent) {
        Composite container = (Composite)super.createDialogArea(parent);
        container.setLayoutData(GridDataBuilder.fill()
                                    .align(GridData.FILL, GridData.FILL)
                                    .grab(true, true)
                                    .build());
        container.setLayout(GridLayoutBuilder.create()
                                .margins(20, 20)
                                .spacing(10, 10)
                                .build());
        return container;
    }

    private void createExecutionSection(Composite container) {
        Label lblScheduleTask = new Label(container, SWT.NONE);
        lblScheduleTask.setText("Execution schedule:");
        if (font != null) {
            lblScheduleTask.setFont(font);
        }
        lblScheduleTask.setLayoutData(GridDataBuilder.fill()
                                          .align(GridData.FILL, GridData.CENTER)
                                          .grab(true, false)
                                          .build());

        // The combo starts empty; createSchedulePanels adds one entry per page.
        typeCombo = (Combo)WidgetFactory.COMBO.createWidget(container);
        typeCombo.setLayoutData(GridDataBuilder.create()
                                    .align(GridData.FILL, GridData.CENTER)
                                    .grab(true, false)
                                    .indent(-1, 0)
                                    .build());
    }

    /**
     * Adds each frequency's display text to the combo right before building its page, so combo
     * index i and sections.get(i) always refer to the same page.
     */
    private void createSchedulePanels(Composite container) {
        StackLayout scheduleStack = new StackLayout();
        scheduleStack.marginHeight = 0;
        scheduleStack.marginWidth = 0;

        Composite panelContainer = new Composite(container, SWT.NONE);
        panelContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        panelContainer.setLayout(scheduleStack);

        List<Composite> sections = new ArrayList<>();

        typeCombo.add(t3.task.ScheduleFrequency.ONCE.getDisplayValue());
        Composite onceSection = createOnceSection(panelContainer);
        sections.add(onceSection);

        typeCombo.add(t3.task.ScheduleFrequency.DAILY.getDisplayValue());
        Composite dailySection = createDailySection(panelContainer);
        sections.add(dailySection);

        typeCombo.add(t3.task.ScheduleFrequency.RECURRING.getDisplayValue());
        Composite recurringSection = createRecurringSection(panelContainer);
        sections.add(recurringSection);

        // Index -1 (no selection) or an out-of-range index yields null, which makes page
        // activation and refreshPreview do nothing.
        activePanel = () -> {
            int index = typeCombo.getSelectionIndex();
            return index >= 0 && index < sections.size() ? sections.get(index) : null;
        };

        // Brings the selected page to the top of the stack, lays the container out again so the
        // page appears, and rebuilds the preview from that page.
        Runnable activateCurrentPanel = () -> {
            Composite current = (Composite)activePanel.get();
            if (current == null) {
                return;
            }
            scheduleStack.topControl = current;
            panelContainer.layout();
            refreshPreview();
        };

        // Combo.select sends no selection event, so the page switch is run directly here.
        showPage = (Consumer<Integer>)index -> {
            typeCombo.select(index);
            activateCurrentPanel.run();
        };

        // A user change to the combo runs the same activation as showPage.
        typeCombo.addSelectionListener(new ComboSelectionListener(this, activateCurrentPanel));

        // The daily and recurring pages both build a RecurringSchedule. A month-day pattern of
        // exactly "*", as DailyBinding writes, marks a daily one, while a pattern such as "1,15"
        // goes to the recurring page.
        bindingFor = (Function<t3.task.Schedule, ScheduleBinding>)scheduleToEdit -> {
            if (scheduleToEdit instanceof t3.task.OnceSchedule) {
                return (ScheduleBinding)onceSection.getData();
            }
            if (scheduleToEdit instanceof t3.task.RecurringSchedule) {
                String monthDays = ((t3.task.RecurringSchedule)scheduleToEdit).getMonthDays().getValue();
                if (monthDays.equals("*")) {
                    return (ScheduleBinding)dailySection.getData();
                }
                return (ScheduleBinding)recurringSection.getData();
            }
            return null;
        };
    }

    /**
     * Writes the schedule's zone abbreviation into the one-off page's label; the other pages set
     * theirs in applyTo.
     */
    final void updateSummary() {
        summaryLabel.setText(schedule.getZoneAbbreviation());
    }

    /**
     * Two-column grid of label and control rows. The binding is stored as the section's data,
     * where bindingFor and refreshPreview look it up.
     */
    private Composite createOnceSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayoutData(GridDataBuilder.fill()
                                  .align(GridData.FILL, GridData.FILL)
                                  .grab(true, true)
                                  .build());
        section.setLayout(GridLayoutBuilder.create()
                              .margins(0, 0)
                              .spacing(10, 5)
                              .columns(2)
                              .equalWidth(false)
                              .build());

        Label lblDate = new Label(section, SWT.NONE);
        lblDate.setText("Date:");

        DateTime dateTime = new DateTime(section, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN);
        dateTime.addSelectionListener(new DateSelectionListener(this));

        Label lblTime = new Label(section, SWT.NONE);
        lblTime.setText("Time:");

        Composite timeZoneComposite = new Composite(section, SWT.NONE);
        timeZoneComposite.setLayoutData(GridDataBuilder.create().build());
        timeZoneComposite.setLayout(GridLayoutBuilder.create().columns(2).build());

        DateTime timeWidget = new DateTime(timeZoneComposite, SWT.TIME | SWT.SHORT | SWT.BORDER);
        // The time starts at 00:00 so the page holds a defined value until applyTo sets the stored
        // time.
        timeWidget.setTime(0, 0, 0);
        timeWidget.addSelectionListener(new TimeSelectionListener(this));

        // Assigned to the field, unlike the other pages' labels, so that updateSummary can reach
        // it.
        summaryLabel = new Label(timeZoneComposite, SWT.NONE);
        summaryLabel.setForeground(hintColor);
        summaryLabel.setLayoutData(GridDataBuilder.fill().hint(200, -1).build());

        section.setData(new OnceBinding(this, dateTime, timeWidget));

        return section;
    }

    /**
     * Same time row as the one-off page, without a date. Its time listener only refreshes the
     * preview.
     */
    private Composite createDailySection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayoutData(GridDataBuilder.fill()
                                  .align(GridData.FILL, GridData.FILL)
                                  .grab(true, true)
                                  .build());
        section.setLayout(GridLayoutBuilder.create()
                              .margins(0, 0)
                              .columns(2)
                              .equalWidth(false)
                              .build());

        Label lblTime = new Label(section, SWT.NONE);
        lblTime.setText("Time:");

        Composite timeZoneComposite = new Composite(section, SWT.NONE);
        timeZoneComposite.setLayoutData(GridDataBuilder.create().build());
        timeZoneComposite.setLayout(GridLayoutBuilder.create().columns(2).build());

        DateTime time = new DateTime(timeZoneComposite, SWT.TIME | SWT.SHORT | SWT.BORDER);
        time.setTime(0, 0, 0);
        time.addSelectionListener(new OnceTimeListener(this));

        Label summaryLabel = new Label(timeZoneComposite, SWT.NONE);
        summaryLabel.setForeground(hintColor);
        summaryLabel.setLayoutData(GridDataBuilder.fill().hint(200, -1).build());

        // The local label is handed to the binding, which writes the zone text in applyTo.
        section.setData(new DailyBinding(this, time, summaryLabel));
        return section;
    }

    /**
     * The month-day and weekday toolbars call refreshPreview on change, so each toggle rebuilds
     * the schedule and the preview text.
     */
    private Composite createRecurringSection(Composite parent) {
        Composite section = new Composite(parent, SWT.NONE);
        section.setLayoutData(GridDataBuilder.fill()
                                  .align(GridData.FILL, GridData.FILL)
                                  .grab(true, true)
                                  .build());
        section.setLayout(GridLayoutBuilder.create()
                              .margins(0, 0)
                              .columns(2)
                              .build());

        Label lblMonthDays = new Label(section, SWT.NONE);
        lblMonthDays.setText("Month days:");

        // On Mac the toolbars and preview box drop the border style; every platform uses the flat
        // style.
        int controlStyle = (Platform.isMac() ? SWT.NONE : SWT.BORDER) | SWT.FLAT;

        monthDayPicker = new MonthDayBar(section, controlStyle, this::refreshPreview);

        Label lblWeekdays = new Label(section, SWT.NONE);
        lblWeekdays.setText("Weekdays:");
        lblWeekdays.setLayoutData(GridDataBuilder.fill().indent(0, 5).align(GridData.FILL, GridData.FILL).grab(true, true).build());

        weekdayPicker = new DayOfWeekBar(section, controlStyle, this::refreshPreview);

        Label lblTime = new Label(section, SWT.NONE);
        lblTime.setText("Time:");

        Composite timeZoneComposite = new Composite(section, SWT.NONE);
        timeZoneComposite.setLayoutData(GridDataBuilder.create().build());
        timeZoneComposite.setLayout(GridLayoutBuilder.create().columns(2).build());

        DateTime time = new DateTime(timeZoneComposite, SWT.TIME | SWT.SHORT | SWT.BORDER);
        time.setTime(0, 0, 0);
        time.addSelectionListener(new RecurringTimeListener(this));

        Label summaryLabel = new Label(timeZoneComposite, SWT.NONE);
        summaryLabel.setForeground(hintColor);
        summaryLabel.setLayoutData(GridDataBuilder.fill().hint(200, -1).build());

        // The preview box spans both columns with a size hint of 400 by 50, and its label wraps
        // the message text.
        Composite controlOuterComposite = new Composite(section, Platform.isMac() ? SWT.NONE : SWT.BORDER);
        controlOuterComposite.setLayoutData(GridDataBuilder.create().grab(true, true).span(2, 1).hint(400, 50).build());
        controlOuterComposite.setLayout(GridLayoutBuilder.create().build());

        warningLabel = new Label(controlOuterComposite, SWT.WRAP);
        warningLabel.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true, true).build());

        section.setData(new RecurringBinding(this, time, summaryLabel));

        return section;
    }

    /**
     * Called after every edit. If the binding throws IllegalArgumentException, summary stays null
     * and is handled like an empty preview. A blank summary disables Save and shows a prompt to
     * pick days; any non-blank summary enables Save again.
     */
    final void refreshPreview() {
        Composite currentPanel = (Composite)activePanel.get();
        if (currentPanel == null) {
            return;
        }

        String summary = null;

        try {
            ScheduleBinding binding = (ScheduleBinding)currentPanel.getData();
            // If toSchedule throws, the previous schedule stays; if getSummary throws, the new
            // schedule is already stored.
            schedule = binding.toSchedule();
            summary = schedule.getSummary();
        } catch (IllegalArgumentException ex) {
            Logger.warn(ex);
        }

        String message;

        if (PluralText.isBlank(summary)) {
            message = "No schedule preview available. To continue, please select any day of the month or week from the options above.";
            // Each widget write checks AsyncUtils.isDisposed before touching the widget.
            if (!AsyncUtils.isDisposed(saveButton)) {
                saveButton.setEnabled(false);
            }
        } else {
            message = "The selected task will run every " + summary;
            if (!AsyncUtils.isDisposed(saveButton)) {
                saveButton.setEnabled(true);
            }
        }

        if (!AsyncUtils.isDisposed(warningLabel)) {
            warningLabel.setText(message);
        }
    }

    /**
     * Picks the page binding for the current schedule and lets it load the widgets and select its
     * page.
     */
    private void applyToControls() {
        ScheduleBinding binding = (ScheduleBinding)bindingFor.apply(schedule);
        binding.applyTo(schedule);
    }

    /**
     * Only one-off schedules are checked; any other schedule returns true. The past check compares
     * against the current time in the schedule's zone. A moment in a gap is rejected, while a
     * moment that repeats only warns and still passes.
     */
    final boolean validateSchedule() {
        if (schedule instanceof t3.task.OnceSchedule) {
            t3.task.OnceSchedule once = (t3.task.OnceSchedule)schedule;
            LocalDateTime localDateTime = once.getDateTime();
            // isBefore is strict, so only moments earlier than now fail.
            if (localDateTime.isBefore(LocalDateTime.now(once.getZone()))) {
                Dialogs.showError(getShell(), "Invalid schedule",
                                     "The selected moment is in the past, thus the selected task(s) would never run.");
                return false;
            }

            ZoneRules rules = once.getZone().getRules();

            // getValidOffsets gives one offset for a normal moment, none in a gap and two in an
            // overlap. For example, 02:30 on a day the clock jumps from 02:00 to 03:00 yields
            // none.
            List<ZoneOffset> validOffsets = rules.getValidOffsets(localDateTime);
            if (validOffsets.isEmpty()) {
                Dialogs.showError(getShell(), "Invalid schedule",
                                     "The selected moment does not exist due to a gap in the zone's time-line, typically caused by" +
                                         " daylight savings, thus the selected task(s) would never run.");
                return false;
            }

            if (validOffsets.size() > 1) {
                Dialogs.showWarning(getShell(), "Selected moment exists multiple times",
                                       "The selected moment exists " + validOffsets.size() +
                                           " times in the zone's time-line, typically caused by daylight savings," +
                                           " thus the selected task(s) will run multiple times.");
            }
        }
        return true;
    }

}
