package t3.utils.editor;

/** TODO */
public enum ExportFormatType {
}
