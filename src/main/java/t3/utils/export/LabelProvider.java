package t3.utils.export;

/**
 * Anything that has a short text to show in lists and trees.
 */
public interface LabelProvider {

    String getLabel();
}
