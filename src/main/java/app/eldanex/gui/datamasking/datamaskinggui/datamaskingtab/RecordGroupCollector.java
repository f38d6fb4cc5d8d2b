/*
 * Partitions a stream of DocumentValue-keyed map entries into a list of maps, one map per key id.
 * The accumulator scans existing groups in order, comparing each entry with the first key of each
 * group. The combiner joins partial lists, and the finisher returns the list unchanged.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.utils.document.DocumentValue;

/**
 * Custom collector used to aggregate map entries into a list of maps,
 * where the keys within each map share the same key id.
 */
class RecordGroupCollector implements Collector {

  final MaskingRegistry owner;

  RecordGroupCollector ( MaskingRegistry registry ) {
    owner = registry;
  }

  @Override
  public Supplier supplier () {
    return ArrayList::new;
  }

  @Override
  public BiConsumer< List< Map >, Map.Entry > accumulator () {
    return ( list, entry ) -> {

      // The first entry always opens a new group, so the accumulator never creates an empty map.
      if ( list.isEmpty() ) {
        final Map map = new HashMap<>();
        map.put ( ( DocumentValue ) entry.getKey(), entry.getValue() );
        list.add ( map );
        return;
      }

      boolean matchFound = false;

      for ( Map map : list ) {
        Set set = map.keySet();

        if ( set.isEmpty() ) {
          throw new IllegalStateException ( "No empty maps allowed" );

        } else {
          final DocumentValue item = ( DocumentValue ) set.iterator().next();

          // Keys with ids A, B, A accumulate to [{k1, k3}, {k2}]: the third entry joins the first
          // group whose sample key shares its id.
          if ( item.getKeyId()
                   .equals ( ( ( DocumentValue ) ( entry.getKey() ) ).getKeyId() ) ) {
            matchFound = true;
            map.put ( ( DocumentValue ) entry.getKey(), entry.getValue() );
            break;
          }
        }
      }

      // When no group matched, the entry starts its own single-entry map.
      if ( ! matchFound ) {
        final Map map = new HashMap<>();
        map.put ( ( DocumentValue ) entry.getKey(), entry.getValue() );
        list.add ( map );
      }
    };
  }

  @Override
  public BinaryOperator< List< Map > > combiner () {
    // Partial lists are concatenated as they stand, without merging maps that share a key id.
    return ( list1, list2 ) -> {
      return Stream.concat ( list1.stream(), list2.stream() )
         .collect ( Collectors.toList() );
    };
  }

  @Override
  public Function finisher () {
    return list -> list;
  }

  @Override
  public Set characteristics () {
    // Only UNORDERED is declared, without IDENTITY_FINISH, so the stream still calls the finisher.
    return EnumSet.of ( Characteristics.UNORDERED );
  }
}
