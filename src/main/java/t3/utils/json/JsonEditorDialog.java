package t3.utils.json;

/** TODO */
public class JsonEditorDialog {
}
