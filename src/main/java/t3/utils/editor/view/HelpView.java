package t3.utils.editor.view;

/** TODO */
public class HelpView {
}
