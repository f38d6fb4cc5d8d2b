package mongo.utils;

/** What the licensed edition allows beyond features, such as checking for updates. */
public final class EditionInfo {

    private static final EditionInfo INSTANCE = new EditionInfo();

    public static EditionInfo getInstance() {
        return INSTANCE;
    }

    /** The smallest edition goes without update checks. */
    public boolean isUpdateCheckUnavailable() {
        Edition edition = InsertionMode.currentEdition();
        // When the edition is unknown, update checks stay available.
        return edition != null && edition.isLimited();
    }
}
