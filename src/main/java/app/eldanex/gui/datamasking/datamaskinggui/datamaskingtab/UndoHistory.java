/*
 * List of items split by a cursor: items before the cursor can be undone, and items at or after it
 * can be redone. A push discards the redo tail and drops the oldest items beyond capacity. Each
 * push, undo and redo notifies the listeners, passing the history itself.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Manages the history cursor and the order of the items.
 */
public class UndoHistory<T> {

  private final int          capacity;
  private final List<T> items = new ArrayList<>();

  /**
   * Index of the next redo item; every index below it can be undone.
   */
  private int                cursor    = 0;
  private final List          listeners = new ArrayList<>();

  public UndoHistory () {
    // Integer.MAX_VALUE leaves the history effectively unbounded.
    this ( Integer.MAX_VALUE );
  }

  public UndoHistory ( int capacity ) {
    this.capacity = capacity;
  }

  public synchronized void push ( T item ) {
    Objects.requireNonNull ( item );

    // Drop the items after the cursor before adding the new one.
    items.subList ( cursor++, items.size() ).clear();
    items.add ( item );

    // Trimming drops the oldest items. With capacity 3, items [a,b,c] and cursor 3, pushing d
    // gives [b,c,d] with cursor 3.
    while ( items.size() > capacity ) {
      items.remove ( 0 );
      --cursor;
    }

    notifyListeners();
  }

  public synchronized Optional< T > undo () {
    if ( ! canUndo() ) {
      return Optional.empty();
    }
    // Steps the cursor back and returns the item it now points at.
    final Optional< T > result = Optional.of ( items.get( --cursor ) );
    notifyListeners();
    return result;
  }

  public synchronized Optional< T > redo () {
    if ( ! canRedo() ) {
      return Optional.empty();
    }

    // Returns the item at the cursor, then moves past it.
    final Optional< T > result = Optional.of ( items.get ( cursor++ ) );
    notifyListeners();
    return result;
  }

  public boolean canRedo () {
    return cursor <= items.size() - 1;
  }

  public boolean canUndo () {
    return cursor > 0;
  }

  public void addListener ( Consumer consumer ) {
    Objects.requireNonNull ( consumer, "Callback cannot be null" );
    listeners.add ( consumer );
  }

  private void notifyListeners () {
    for ( Consumer consumer : ( List< Consumer > ) listeners ) {
      consumer.accept ( this );
    }
  }
}
