/*
 * Holds the left and right collection views of a comparison as they were given; they cannot change
 * after construction, and neither is checked for null.
 */
package t3.app.diff;

import t3.utils.collection.CollectionView;

/**
 * The collections of the two sides of a comparison.
 */
public class DiffOptions {

    private final CollectionView leftSettings;
    private final CollectionView rightSettings;

    public DiffOptions(CollectionView leftSettings, CollectionView rightSettings) {
        this.leftSettings = leftSettings;
        this.rightSettings = rightSettings;
    }

    public CollectionView getLeftSettings() {
        return leftSettings;
    }

    public CollectionView getRightSettings() {
        return rightSettings;
    }
}
