/*
 * Plugs into strictJsWriterSettings as the JavaScript converter: each code value's text goes
 * straight to writeRaw, so it is written unquoted.
 */
package mongo.utils;

import org.bson.json.Converter;
import org.bson.json.StrictJsonWriter;

/**
 * Writes JavaScript values as raw, unquoted text.
 */
class RawJavaScriptConverter implements Converter<String>{

    public RawJavaScriptConverter() { }

    public void writeRawString(final String s, final StrictJsonWriter writer) {
        writer.writeRaw(s);
    }

    @Override
    public void convert(final String value, final StrictJsonWriter writer) {
        writeRawString(value, writer);
    }
}
