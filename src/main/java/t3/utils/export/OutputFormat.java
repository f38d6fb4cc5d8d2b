/*
 * Lists the JSON and mongodump formats that exports write and imports read; each constant carries
 * the label shown to users, which toString returns so lists and combos display it.
 */
package t3.utils.export;

/**
 * The file formats exports write and imports read.
 */
public enum OutputFormat {
    JSON_MONGO_SHELL("JSON - mongo shell"),
    JSON_MONGOEXPORT("JSON - mongoexport"),
    BSON_FOLDER("BSON - mongodump folder"),
    BSON_ARCHIVE("BSON - mongodump archive");

    public final String userFriendlyString;

    OutputFormat(String userFriendlyString) {
        this.userFriendlyString = userFriendlyString;
    }

    @Override
    public String toString() {
        return userFriendlyString;
    }
}
