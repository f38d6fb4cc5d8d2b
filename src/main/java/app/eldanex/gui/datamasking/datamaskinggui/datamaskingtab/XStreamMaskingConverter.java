package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a {@link MaskingConfig} as the entries of its map form and reads it back through
 * {@link MaskingConfig#restore(Map)}, so saved files do not depend on its fields.
 */
class XStreamMaskingConverter extends MapConverter
{
    XStreamMaskingConverter( Mapper mapper, ReflectionProvider reflectionProvider )
    {
        super( mapper );
    }

    @Override
    public boolean canConvert( Class type )
    {
        // Only the exact class is matched, so subclasses of MaskingConfig are not converted here.
        return type == MaskingConfig.class;
    }

    @Override
    public void marshal( Object source, HierarchicalStreamWriter writer, MarshallingContext context )
    {
        // Only the map form is written; the fields of MaskingConfig never reach the file.
        super.marshal( ((MaskingConfig) source).toMap(), writer, context );
    }

    @Override
    public Object unmarshal( HierarchicalStreamReader reader, UnmarshallingContext context )
    {
        // The entries are read into a HashMap, so their order in the file is not kept before
        // restore sees them.
        Map m = new HashMap();
        populateMap( reader, context, m );
        return MaskingConfig.restore( m );
    }
}
