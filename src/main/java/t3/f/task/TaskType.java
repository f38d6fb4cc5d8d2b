/*
 * Says whether a task runs now or is being scheduled; the dialog wording depends on it.
 */
package t3.f.task;

public enum TaskType {
	JOB_EXECUTION,
	JOB_SCHEDULING;
}
