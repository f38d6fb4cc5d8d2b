package mongo.utils;

/**
 * Writes settings objects (maps, lists, numbers, strings) as XML and reads them back.
 */
public final class XmlConverter {

    private XmlConverter() {
    }

    /**
     * Uses a fresh XStream each time, so only types the factory allows can come back.
     */
    public static String toXml(Object value) {
        return XStreamFactory.create().toXML(value);
    }

    public static Object fromXml(String xml) {
        return XStreamFactory.create().fromXML(xml);
    }
}
