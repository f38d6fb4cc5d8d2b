/*
 * Builds the confirmation prompts shown before a task's operation runs or is scheduled. Each
 * public confirm method maps the task type to a remember-choice code and throws for any other
 * type. It then builds a title with buildConfirmText and a message with buildSummaryText, and
 * passes both to the shared OK/Cancel call. For scheduling, the title gains "scheduling of" and
 * the message says the units run when the task is executed. Data masking instead takes its message
 * and count from MaskingDialogs, and every method returns true only when button 0 is chosen.
 */
package t3.f.task;

import com.google.common.base.Strings;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;

import t3.task.MaskingDialogs;
import mongo.utils.PluralText;
import org.eclipse.jface.dialogs.IDialogConstants;

import t3.utils.gui.dialogs.Dialogs;

public class TaskDialogs {

	/**
	 * Only static helpers are offered; the private constructor stops instances.
	 */
	private TaskDialogs() {
	}

	/**
	 * An OK/Cancel question that the user can choose not to be asked again under its dialog code.
	 */
	private static boolean confirm(Shell parentShell, String title, String message, String dialogCode) {
		// Button 0 is OK, so the comparison with 0 is the only path that returns true.
		return Dialogs.showRememberedChoice(parentShell, title, message, 5, dialogCode,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, 1) == 0;
	}

	private static String buildConfirmText(String action, TaskType taskType) {
		StringBuilder sb = new StringBuilder();
		sb.append("Confirm ");
		// Example: action "Export" gives "Confirm Export" for execution and "Confirm scheduling of
		// Export" for scheduling.
		if (taskType == TaskType.JOB_SCHEDULING) {
			sb.append("scheduling of ");
		}
		sb.append(action);

		return sb.toString();
	}

	private static String buildSummaryText(String unitName, int unitCount, TaskType taskType) {
		StringBuilder sb = new StringBuilder();
		sb.append("In total, ");
		// Example for an execution task with 3 units: "In total, " plus the pluralized count and
		// unit name, then " will be run.", two line separators and the closing question.
		sb.append(PluralText.pluralize(unitCount, unitName));
		sb.append(" will be run");
		if (taskType == TaskType.JOB_SCHEDULING) {
			sb.append(" when this task is executed");
		}
		sb.append(".");
		// Two line separators leave one blank line between the summary and the question on any
		// platform.
		sb.append(Strings.repeat(System.lineSeparator(), 2));
		sb.append("Would you like to continue?");
		return sb.toString();
	}

	public static boolean confirmExport(Shell parentShell, int unitCount, TaskType taskType) {
		String dialogCode;
		switch (taskType) {
		case JOB_EXECUTION:
			dialogCode = "export_job_execution";
			break;
		case JOB_SCHEDULING:
			dialogCode = "export_job_scheduling";
			break;
		default:
			// This default is reached only by a TaskType constant with no case here; a null
			// taskType fails at the switch itself with a NullPointerException.
			throw new IllegalStateException("Invalid task confirmation dialog type");
		}
		return confirm(parentShell, buildConfirmText("Export", taskType), buildSummaryText("export unit", unitCount, taskType),
				dialogCode);
	}

	/**
	 * Shows the migration prompt whose summary counts "export unit" items.
	 */
	public static boolean confirmMigrationTo(Shell parentShell, int unitCount, TaskType taskType) {
		String dialogCode;
		switch (taskType) {
		case JOB_EXECUTION:
			dialogCode = "migration_to_sql_job_execution";
			break;
		case JOB_SCHEDULING:
			dialogCode = "migration_to_sql_job_scheduling";
			break;
		default:
			throw new IllegalStateException("Invalid task confirmation dialog type");
		}
		return confirm(parentShell, buildConfirmText("Migration", taskType), buildSummaryText("export unit", unitCount, taskType),
				dialogCode);
	}

	/**
	 * Works like confirmMigrationTo, but counts "import unit" items and uses its own codes, so
	 * each direction's remembered choice is kept separately.
	 */
	public static boolean confirmMigrationFrom(Shell parentShell, int unitCount, TaskType taskType) {
		String dialogCode;
		switch (taskType) {
		case JOB_EXECUTION:
			dialogCode = "migration_from_sql_job_execution";
			break;
		case JOB_SCHEDULING:
			dialogCode = "migration_from_sql_job_scheduling";
			break;
		default:
			throw new IllegalStateException("Invalid task confirmation dialog type");
		}
		return confirm(parentShell, buildConfirmText("Migration", taskType),
				buildSummaryText("import unit", unitCount, taskType), dialogCode);
	}

	public static boolean confirmImport(Shell parentShell, int unitCount, TaskType taskType) {
		String dialogCode;
		switch (taskType) {
		case JOB_EXECUTION:
			dialogCode = "import_job_execution";
			break;
		case JOB_SCHEDULING:
			dialogCode = "import_job_scheduling";
			break;
		default:
			throw new IllegalStateException("Invalid task confirmation dialog type");
		}
		return confirm(parentShell, buildConfirmText("Import", taskType),
				buildSummaryText("import unit", unitCount, taskType), dialogCode);
	}

	/**
	 * The summary counts comparisons rather than units.
	 */
	public static boolean confirmDataCompare(Shell parentShell, int comparisonCount, TaskType taskType) {
		String dialogCode;
		switch (taskType) {
		case JOB_EXECUTION:
			dialogCode = "dcs_job_execution";
			break;
		case JOB_SCHEDULING:
			dialogCode = "dcs_job_execution";
			break;
		default:
			throw new IllegalStateException("Invalid task confirmation dialog type");
		}
		return confirm(parentShell, buildConfirmText("Data Compare & Sync", taskType),
				buildSummaryText("comparison", comparisonCount, taskType), dialogCode);
	}

	/**
	 * The reschema counterpart; its summary counts "reschema unit" items.
	 */
	public static boolean confirmReschema(Shell parentShell, int unitCount, TaskType taskType) {
		String dialogCode;
		switch (taskType) {
		case JOB_EXECUTION:
			dialogCode = "reschema_job_execution";
			break;
		case JOB_SCHEDULING:
			dialogCode = "reschema_job_scheduling";
			break;
		default:
			throw new IllegalStateException("Invalid task confirmation dialog type");
		}
		return confirm(parentShell, buildConfirmText("Reschema", taskType),
				buildSummaryText("reschema unit", unitCount, taskType), dialogCode);
	}

	/**
	 * The summary text and message type come from MaskingDialogs rather than from buildSummaryText.
	 */
	public static boolean confirmDataMasking(Shell parentShell, List configNames, TaskType taskType) {
		// MaskingDialogs returns the message text and an integer; the boolean tells it whether the
		// task is being scheduled.
		Pair<String,Integer> rc = MaskingDialogs.createExecutionWarning(configNames, taskType == TaskType.JOB_SCHEDULING);
		String summary = rc.getFirst();
		// activeCount takes the argument slot that confirm fills with a fixed 5.
		int activeCount = rc.getSecond();
		String dialogCode;
		switch (taskType) {
		case JOB_EXECUTION:
			dialogCode = "dm_job_execution";
			break;
		case JOB_SCHEDULING:
			dialogCode = "dm_job_scheduling";
			break;
		default:
			throw new IllegalStateException("Invalid task confirmation dialog type");
		}
		// Button index 0 is "Ok", so only that choice counts as confirmation; the trailing 0 and 1
		// are passed through to Dialogs.confirm.
		return Dialogs.showRememberedChoice(parentShell, buildConfirmText("Data Masking", taskType), summary, activeCount, dialogCode, new String[] { "Ok", "Cancel" }, 0, 1) == 0;
	}
}
