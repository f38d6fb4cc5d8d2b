package t3.utils.gui;

/** TODO */
public class LayoutFactory {
}
