/*
 * Collects TaskDialog settings through chained setters, where each setter stores one value and
 * returns this builder, and build hands all of them to the TaskDialog constructor. Fields never
 * set keep their defaults: the boolean suppliers answer true except cancelled, which answers
 * false, onFinish does nothing, startable and itemsFactory each yield a new empty ArrayList, and
 * the rest stay null. Each build call makes a new dialog from the current values, sharing the same
 * supplier and callback objects.
 */
package t3.f.task;

import java.util.ArrayList;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.task.Task;

public class TaskBuilder
{

  private String name;

  private String description;

  /** Save issues: none unless a tab names them. */
  private Supplier<?> startable = ArrayList::new;

  /**
   * Stays null unless setStoppable or setStartAndStoppable is called.
   */
  private Supplier<?> stoppable;

  /**
   * Raw type: the element type of the produced collection is not checked here.
   */
  private Supplier itemsFactory = ArrayList::new;

  private Shell shell;

  private BiFunction action;

  private Consumer onResult;

  private Runnable onStart;

  private Supplier<Boolean> shouldStart = () -> true;

  /**
   * null means no validator was given, and build passes that null on.
   */
  private Function validator = null;

  private Runnable onFinish = () -> {
  };

  private Supplier<Boolean> canSave = () -> true;

  private Supplier<Boolean> canPause = () -> true;

  private Supplier<Boolean> canResume = () -> true;

  private Supplier<Boolean> cancelled = () -> false;

  public TaskBuilder setName(String name)
  {
    this.name = name;
    return this;
  }

  public TaskBuilder setStartable(Supplier<?> startable)
  {
    this.startable = startable;
    return this;
  }

  public TaskBuilder setDescription(String description)
  {
    this.description = description;
    return this;
  }

  public TaskBuilder setStoppable(Supplier<?> stoppable)
  {
    this.stoppable = stoppable;
    return this;
  }

  /**
   * Both fields end up holding the same supplier object; a later setStartable or setStoppable
   * replaces only one of them.
   */
  public TaskBuilder setStartAndStoppable(Supplier<?> supplier)
  {
    setStartable(supplier).setStoppable(supplier);
    return this;
  }

  public TaskBuilder setShell(Shell shell)
  {
    this.shell = shell;
    return this;
  }

  /**
   * T is checked only at this call; the field is a raw BiFunction, so the result type is lost once
   * stored.
   */
  public <T> TaskBuilder setAction(BiFunction<String, Boolean, T> action)
  {
    this.action = action;
    return this;
  }

  /**
   * The bound T extends Task is enforced only on the argument; the stored Consumer is raw.
   */
  public <T extends Task> TaskBuilder setOnResult(Consumer<T> onResult)
  {
    this.onResult = onResult;
    return this;
  }

  public TaskBuilder setOnStart(Runnable onStart)
  {
    this.onStart = onStart;
    return this;
  }

  public TaskBuilder setShouldStart(Supplier<Boolean> shouldStart)
  {
    this.shouldStart = shouldStart;
    return this;
  }

  public TaskBuilder setValidator(Function validator)
  {
    this.validator = validator;
    return this;
  }

  public TaskBuilder setOnFinish(Runnable onFinish)
  {
    this.onFinish = onFinish;
    return this;
  }

  public TaskBuilder setCanSave(Supplier<Boolean> canSave)
  {
    this.canSave = canSave;
    return this;
  }

  public TaskBuilder setCanPause(Supplier<Boolean> canPause)
  {
    this.canPause = canPause;
    return this;
  }

  public TaskBuilder setCancelled(Supplier<Boolean> cancelled)
  {
    this.cancelled = cancelled;
    return this;
  }

  public TaskBuilder setItemsFactory(Supplier itemsFactory)
  {
    this.itemsFactory = itemsFactory;
    return this;
  }

  public TaskBuilder setCanResume(Supplier<Boolean> canResume)
  {
    this.canResume = canResume;
    return this;
  }

  /**
   * The argument order must match the TaskDialog constructor exactly. Several neighbouring
   * parameters share a type, such as the Supplier<Boolean> ones and the Runnables, so a swap would
   * still compile.
   */
  public TaskDialog build()
  {
    return new TaskDialog(
        name,
        description,
        shouldStart,
        startable,
        canSave,
        stoppable,
        itemsFactory,
        canPause,
        canResume,
        shell,
        action,
        validator,
        onResult,
        onStart,
        onFinish,
        cancelled);
  }

}
