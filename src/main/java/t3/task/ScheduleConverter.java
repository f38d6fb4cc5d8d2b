/*
 * Lets XStream store any Schedule as a plain map. marshal hands Schedule.toMap to the inherited
 * map writing, and unmarshal reads the entries back through the inherited populateMap before
 * rebuilding the object with Schedule.fromMap.
 */
package t3.task;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a {@link Schedule} as the entries of its map form and reads it back through
 * {@link Schedule#fromMap(Map)}.
 */
class ScheduleConverter extends MapConverter
{
    ScheduleConverter( Mapper mapper )
    {
        super( mapper );
    }

    @Override
    public boolean canConvert( Class type )
    {
        // Subclasses of Schedule are accepted as well; a null type is rejected.
        return type != null && Schedule.class.isAssignableFrom( type );
    }

    @Override
    public void marshal( Object source, HierarchicalStreamWriter writer, MarshallingContext context )
    {
        super.marshal( ((Schedule) source).toMap(), writer, context );
    }

    @Override
    public Object unmarshal( HierarchicalStreamReader reader, UnmarshallingContext context )
    {
        // The entries are read into a HashMap, so the order they had when written is not kept;
        // fromMap receives them in hash order.
        Map m = new HashMap();
        populateMap( reader, context, m );
        return Schedule.fromMap( m );
    }
}
