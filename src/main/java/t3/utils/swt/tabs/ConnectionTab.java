package t3.utils.swt.tabs;

/** TODO */
public class ConnectionTab {
}
