/*
 * Lists the kinds of export unit. Each constant carries a short title and a longer description,
 * which are set through the constructor and read through two getters.
 */
package t3.utils.export.settings.formats.types;

/**
 * The kinds of export unit.
 */
public enum ExportFormat {
    JSON("JSON", "JSON file or clipboard"),
    CSV("CSV", "CSV file or clipboard"),
    SQL("SQL", "SQL file with INSERT statements"),
    MONGODUMP("BSON - mongodump", "BSON dump folder or archive"),
    COLLECTION("Another collection", "Documents copied into another collection");

    private final String descriptionTitle;
    private final String description;

    ExportFormat(String descriptionTitle, String description) {
        this.descriptionTitle = descriptionTitle;
        this.description = description;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public String getDescription() {
        return description;
    }
}
