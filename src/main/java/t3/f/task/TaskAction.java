/*
 * Declares one action with no arguments and no result, run by execute.
 */
package t3.f.task;

public interface TaskAction
{
	void execute();
}
