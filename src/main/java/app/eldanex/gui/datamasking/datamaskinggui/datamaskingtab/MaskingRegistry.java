package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.document.DocumentGroup;
import t3.utils.document.DocumentValue;

/**
 * Holds the document values to be masked together with their values, so that
 * values whose keys share the same key id can be shuffled among each other.
 */
class MaskingRegistry {

  /*
   * Maximum number of entries to keep before wiping the map.
   */
  private static final int MAX_ENTRIES = 1000;

  /**
   * Each listener is fed every key and value of a group once that group has been shuffled.
   */
  private final List           listeners = new ArrayList<>();
  private final Map            entries   = new HashMap<>();
  private final RecordGroupCollector collector = new RecordGroupCollector ( this );

  /**
   * Once the map holds MAX_ENTRIES values, every earlier entry is dropped before this one is
   * stored, so the map never holds more than 1000.
   */
  void put ( DocumentValue key, Object value ) {
    if ( entries.size() >= MAX_ENTRIES ) {
      clear();
    }
    entries.put ( key, value );
  }

  void clear () {
    entries.clear();
  }

  void addListener ( BiConsumer consumer ) {
    listeners.add ( consumer );
  }

  /**
   * Groups the entries by key id and shuffles the values within each group.
   */
  void applyMasking () {

    ( ( List ) entries
       .entrySet()
       .stream()
       .collect ( collector ) )
       .forEach ( ( Consumer< Map > ) this::shuffleValues );
  }

  /**
   * Hands the group's values out again in random order, so each key gets some value from the same
   * group, and pushes each change to the view. A group of one keeps its own value.
   */
  void shuffleValues ( Map map ) {

    // A group at or above MAX_ENTRIES is left as it is and no listener is told.
    if ( map.size() >= MAX_ENTRIES ) {
      return;
    }

    final List values = new ArrayList<> ( map.values() );
    Collections.shuffle ( values );
    final Iterator iter = values.iterator();

    for( Map.Entry entry : ( Set<Map.Entry> ) map.entrySet() ) {
      final DocumentValue key = ( DocumentValue ) entry.getKey();
      // The old value is read from the key itself, not from the map entry, and is taken before the
      // entry is overwritten.
      final Object oldValue   = key.getValue();
      // The iterator yields exactly as many values as the map has entries, because both come from
      // the same map.
      final Object newValue   = iter.next();
      entry.setValue ( newValue );

      StageTabView.apply (
         findDocumentField ( key ),
         key,
         oldValue,
         newValue,
         true
      );
    }

    notifyListeners ( map );
  }

  private void notifyListeners ( Map map ) {

    for ( BiConsumer consumer : ( List<BiConsumer> ) listeners ) {
      map.forEach ( consumer );
    }
  }

  /**
   * Walks up from the value through its parents and returns the first group found, or null if none
   * has one.
   */
  private DocumentGroup findDocumentField ( DocumentValue value ) {

    for( DocumentValue iter = value; iter != null; iter = iter.getParent() ) {
      final DocumentGroup result = iter.getGroup();
      if ( result != null ) {
        return result;
      }
    }

    return null;
  }
}
