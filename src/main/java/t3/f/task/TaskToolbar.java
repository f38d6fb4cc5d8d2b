/*
 * A composite holding a task editor's tool bar: save, save as, schedule and run buttons, an
 * optional run-selected button, then any extra actions the caller supplies. Each built-in button
 * gets a small listener that forwards clicks to the shared controller, and each extra action gets
 * one that calls its own handler. The shorter constructors fill in defaults and all end in the
 * full constructor, which sets layout and then builds the items. Extra action buttons are tracked
 * in order so callers can fetch them or toggle their enabled state, and a separate list holds
 * change callbacks.
 */
package t3.f.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

public class TaskToolbar extends Composite {

	/**
	 * Callbacks registered through addChangeListener; fireChangeListeners iterates a copy, so a
	 * callback may add or remove listeners while it runs.
	 */
	private final List<Runnable> changeListeners = new ArrayList<>();

	private ToolBar toolBar;
	private ToolItem saveItem;
	private ToolItem saveAsItem;
	private ToolItem runItem;
	/**
	 * Holds only the extra actions that are not separators, in the order given, so indexes passed
	 * to getActionItem skip separators.
	 */
	private List<ToolItem> actionItems;

	/**
	 * Package-visible so the listeners in this package can reach the controller.
	 */
	final TaskDialog controller;

	public TaskToolbar(Composite parent, int style, TaskDialog controller) {
		this(parent, style, controller, Collections.emptyList());
	}

	public TaskToolbar(Composite parent, int style, TaskDialog controller, List<ToolbarAction> actions) {
		// Uses the default "Run" label and a null run-selected label, which leaves out the
		// run-selected button.
		this(parent, style, controller, "Run", null, actions);
	}

	public TaskToolbar(Composite parent, int style, TaskDialog controller, String runAllLabel,
			String runSelectedLabel) {
		this(parent, style, controller, runAllLabel, runSelectedLabel, Collections.emptyList());
	}

	public TaskToolbar(Composite parent, int style, TaskDialog controller, String runAllLabel,
			String runSelectedLabel, List<ToolbarAction> actions) {
		super(parent, style);

		this.controller = controller;
		setLayoutData(GridDataBuilder.create().grab(false, false).indent(0, 5).build());
		setLayout(GridLayoutBuilder.create().build());
		buildToolbar(runAllLabel, runSelectedLabel, actions);
	}


	private void buildToolbar(String runAllLabel, String runSelectedLabel, List<ToolbarAction> actions) {
		toolBar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(this);
		toolBar.setLayoutData(GridDataBuilder.create().build());

		saveItem = new ToolItem(toolBar, SWT.PUSH);
		saveItem.setImage(IconPaths.getImage(IconNames.Save));
		saveItem.setText("Save task");
		saveItem.setToolTipText("Save the current configuration as a Task to be executed later");
		saveItem.addSelectionListener(new SaveTaskListener(this));

		saveAsItem = new ToolItem(toolBar, SWT.PUSH);
		saveAsItem.setImage(IconPaths.getImage(IconNames.SaveAs));
		saveAsItem.setText("Save task as...");
		saveAsItem.setToolTipText("Save the current configuration as...");
		saveAsItem.addSelectionListener(new SaveTaskAsListener(this));

		new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

		ToolItem scheduleItem = new ToolItem(toolBar, SWT.PUSH);
		scheduleItem.setImage(IconPaths.getImage(IconNames.TasksSchedule));
		scheduleItem.setText("Schedule");
		scheduleItem.setToolTipText("Schedule the current task configuration");
		scheduleItem.addSelectionListener(new ScheduleTaskListener(this));

		new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

		runItem = new ToolItem(toolBar, SWT.PUSH);
		runItem.setImage(IconPaths.getImage(IconNames.Run));
		// The same label serves as the button text, the tooltip and the task name that
		// RunTaskListener logs.
		runItem.setToolTipText(runAllLabel);
		runItem.setText(runAllLabel);
		runItem.addSelectionListener(new RunTaskListener(this, runAllLabel));

		actionItems = new ArrayList<>();
		if (runSelectedLabel != null) {
			ToolItem runSelectedItem = new ToolItem(toolBar, SWT.PUSH);
			runSelectedItem.setImage(IconPaths.getImage(IconNames.RunSelection));
			runSelectedItem.setToolTipText(runSelectedLabel);
			runSelectedItem.setText(runSelectedLabel);
			runSelectedItem.addSelectionListener(new RunSelectionListener(this, runSelectedLabel));
		}

		// Example: actions [A, separator, B] yield A, a separator and B on the bar, with A at
		// index 0 and B at index 1.
		for (ToolbarAction action : actions) {
			if (action.separator) {
				new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);
			} else {
				ToolItem actionItem = new ToolItem(toolBar, SWT.PUSH);
				actionItem.setText(action.text);
				actionItem.setImage(action.image);
				actionItem.addSelectionListener(new ToolbarActionListener(this, action));
				actionItems.add(actionItem);
			}
		}
	}


	public ToolItem getActionItem(int idx) {
		// Throws IndexOutOfBoundsException for an index outside the extra action buttons.
		return actionItems.get(idx);
	}

	/**
	 * The schedule and run-selected buttons are not touched and keep whatever enabled state they
	 * had.
	 */
	public void setActionsEnabled(boolean enabled) {
		saveItem.setEnabled(enabled);
		saveAsItem.setEnabled(enabled);
		runItem.setEnabled(enabled);
		actionItems.forEach(item -> item.setEnabled(enabled));
	}

	public void addChangeListener(Runnable action) {
		changeListeners.add(action);
	}

	public void removeChangeListener(Runnable action) {
		changeListeners.remove(action);
	}

	private void fireChangeListeners() {
		for (Runnable listener : new ArrayList<>(changeListeners)) {
			listener.run();
		}
	}
}
