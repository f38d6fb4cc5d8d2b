/*
 * Runs a given Runnable in whatever way an implementation chooses.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public interface AsyncExecutor {

  void execute ( Runnable runnable );

}
