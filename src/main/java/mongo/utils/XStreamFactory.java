/*
 * Builds a fresh XStream on each call and whitelists only the types that saved tasks need, before
 * Schedule and MaskingConfig register on the instance.
 */
package mongo.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.Map;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import t3.task.Schedule;

/**
 * Creates the XStream instances that read and write saved tasks: plain maps, lists and values,
 * plus the program's own types.
 */
public final class XStreamFactory
{
    private XStreamFactory()
    {
    }

    public static XStream create()
    {
        XStream xStream = new XStream();
        // NONE comes first because it clears any earlier permission, so every later call widens an
        // empty whitelist; an unlisted type is refused when reading.
        xStream.addPermission( NoTypePermission.NONE );
        xStream.addPermission( NullPermission.NULL );
        xStream.addPermission( PrimitiveTypePermission.PRIMITIVES );
        // Allowing the hierarchies admits implementations such as ArrayList and HashMap, not just
        // the interfaces.
        xStream.allowTypeHierarchy( Map.class );
        xStream.allowTypeHierarchy( Collection.class );
        xStream.allowTypes( new Class[] { String.class, Class.class, java.util.Date.class, java.util.UUID.class } );
        xStream.allowTypeHierarchy( Number.class );
        // The double-star wildcards also admit every subpackage of these packages.
        xStream.allowTypesByWildcard( new String[] { "t3.**", "app.**", "mongo.**", "org.bson.**", "java.time.**" } );
        Schedule.registerXStreamAliases( xStream );
        MaskingConfig.registerConverters( xStream );
        return xStream;
    }
}
