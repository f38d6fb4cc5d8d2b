package t3.utils.export.source;

/**
 * A source of several collections, exported to a folder with one file per collection.
 */
public interface DirectorySource extends ExportSource {
}
