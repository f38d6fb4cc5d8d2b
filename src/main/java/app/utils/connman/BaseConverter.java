/*
 * Writing puts a version node first, then one node per non-null base field, found by reflection on
 * the object's class or its superclasses. Reading creates a holder from the element name and
 * offers each child node to readField, logging and skipping those it does not accept. It then
 * applies the holder's compatibility fixes and returns its settings. Subclasses supply the holder
 * and extend both directions.
 */
package app.utils.connman;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Field;

import org.pmw.tinylog.Logger;

/**
 * XStream converter of connection items. It writes the format version and the base fields (identity,
 * colour, credentials, SSH tunnel) one node each; subclasses add their own nodes in
 * {@link #marshal} and {@link #readField}.
 */
public abstract class BaseConverter implements Converter {

    /**
     * Written as the version node of every saved item; on read the stored number is put into
     * holder.version.
     */
    public static final int CURRENT_VERSION = 30;

    /**
     * The order here is the write order, and on read only these names are set by this class.
     */
    private static final String[] BASE_FIELDS = {"id", "name", "groupId", "uniqueKey", "slot", "lastConnected", "color",
        "username", "authSource", "dbPassword", "storeDbPassword", "storeClientCertPassword", "sshEnabled", "sshHost",
        "sshPort", "sshUser", "sshAuthType", "sshKeyPath", "sshUsePassphrase", "sshPassword", "sshPassphrase",
        "storeSshPassword", "storeSshPassphrase"};

    /** Creates the holder the fields of a node are read into. */
    protected abstract NodeHolder createNode(String nodeName);

    @Override
    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        writer.startNode("version");
        writer.setValue(String.valueOf(CURRENT_VERSION));
        writer.endNode();
        for (String name : BASE_FIELDS) {
            Field f = field(obj.getClass(), name);
            Object value = get(f, obj);
            // Null values, and names the class does not declare, write no node.
            if (value != null) {
                writer.startNode(name);
                context.convertAnother(value);
                writer.endNode();
            }
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        NodeHolder holder = createNode(reader.getNodeName());
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String name = reader.getNodeName();
            // moveUp runs for unknown nodes too, keeping the reader in step for the next sibling.
            if (!readField(name, reader, context, holder)) {
                Logger.debug("Skipping unknown connection setting {0}", name);
            }
            reader.moveUp();
        }
        // Fixes run only after every node is read, so they see the stored version and all the
        // values.
        holder.applyCompatibilityFixes();
        return holder.getSettings();
    }

    /** Reads one node into the holder's item; false when the node is not known here. */
    protected boolean readField(String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context, NodeHolder holder) {
        if ("version".equals(nodeName)) {
            // A non-numeric version throws NumberFormatException.
            holder.version = Integer.parseInt(reader.getValue().trim());
            return true;
        }
        Object item = holder.getSettings();
        Field f = field(item.getClass(), nodeName);
        // A name the item declares but that is not a base field still returns false here.
        if (f == null || !java.util.Arrays.asList(BASE_FIELDS).contains(nodeName)) {
            return false;
        }
        // int and boolean fields are read as Integer and Boolean, and Field.set unboxes the
        // result; other primitives keep their own type.
        Class<?> type = f.getType().isPrimitive() ? wrap(f.getType()) : f.getType();
        try {
            f.set(item, context.convertAnother(item, type));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static Class<?> wrap(Class<?> primitive) {
        return primitive == int.class ? Integer.class : primitive == boolean.class ? Boolean.class : primitive;
    }

    private static Field field(Class<?> type, String name) {
        // Walks up the class chain so base fields declared on a superclass are found;
        // setAccessible lets private ones be read and set.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object get(Field f, Object obj) {
        try {
            return f == null ? null : f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
