package t3.utils.export.source;

/**
 * A source that holds its documents in memory, so a saved task keeps only its description and
 * cannot export it again.
 */
public interface UnsavableSource extends ExportSource {
}
