package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import t3.utils.document.DocumentValue;

/**
 * Values to shuffle across the documents of the current batch, kept per masking tree so values
 * never move between units that run at the same time. A flush shuffles and writes them back.
 */
final class MaskingStage
{
    /**
     * One registry per masking tree root, so values of different units never mix.
     */
    private static final Map<ContainerNode, MaskingRegistry> REGISTRIES = new ConcurrentHashMap<>();
    private static final AtomicInteger OPEN_STAGES = new AtomicInteger();

    private MaskingStage()
    {
    }

    static synchronized void beginStage()
    {
        OPEN_STAGES.incrementAndGet();
    }

    /**
     * The last open stage drops whatever is still staged.
     */
    static synchronized void endStage()
    {
        // The clamp keeps an extra endStage from leaving a negative count; clearing drops values
        // never flushed.
        if ( OPEN_STAGES.decrementAndGet() <= 0 )
        {
            OPEN_STAGES.set( 0 );
            REGISTRIES.clear();
        }
    }

    static void register( ContainerNode root, DocumentValue value )
    {
        // Registries are created atomically; puts may come from several threads, hence the lock.
        MaskingRegistry registry = REGISTRIES.computeIfAbsent( root, key -> new MaskingRegistry() );
        synchronized ( registry )
        {
            registry.put( value, value.getValue() );
        }
    }

    static void flush()
    {
        for ( MaskingRegistry registry : REGISTRIES.values() )
        {
            synchronized ( registry )
            {
                // Shuffles, then empties the registry so the next batch starts fresh.
                registry.applyMasking();
                registry.clear();
            }
        }
    }
}
