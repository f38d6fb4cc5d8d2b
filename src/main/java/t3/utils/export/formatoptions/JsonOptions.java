/*
 * Holds the output format fixed at construction and two flags that start false and can be set
 * afterwards.
 */
package t3.utils.export.formatoptions;

import t3.utils.export.OutputFormat;

/**
 * How exported JSON is written.
 */
public class JsonOptions {

    public final OutputFormat format;
    public boolean exportAsArray;
    public boolean commasBetweenDocuments;

    public JsonOptions(OutputFormat format) {
        this.format = format;
    }
}
