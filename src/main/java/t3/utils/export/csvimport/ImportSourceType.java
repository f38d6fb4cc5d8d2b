/*
 * Enumerates the import source choices that can be offered. Each constant carries a short title
 * and a longer description for display, plus the TaskType2 constant of the task that performs that
 * import. The title and extra text are what the ImportOption overrides return, and getTaskType
 * links a chosen option to its task kind.
 */
package t3.utils.export.csvimport;

import t3.f.task.TaskType2;

public enum ImportSourceType implements t3.utils.export.ImportOption {
    
    JSON(
        "JSON - Mongo shell, Studio 3T, mongoexport",
        "Import collections from JSON formatted files created with Studio 3T or 'mongoexport' compatible tools.",
        TaskType2.JSON_IMPORT
    ),
    
    CSV(
        "CSV",
        "Import a collection from a CSV formatted file created with Studio 3T or other applications like MS Excel. You will be able to preview\n"
            + "the imported data as well as configure the import process.",
        TaskType2.CSV_IMPORT
    ),
    
    SQL(
        "SQL database",
        "Import data from a live SQL database.",
        TaskType2.SQL_IMPORT
    ),

    BSON_FOLDER(
        "BSON - mongodump folder",
        "Import databases and collections from a mongodump folder created with Studio 3T or MongoDB's 'mongodump' command-line\n"
                + "tool using the 'mongorestore' executable. It expects a dump root folder with a subfolder for each database containing two files per\n"
                + "collection: 'collection.bson' and 'collection.metadata.json', or 'collection.bson.gz' and 'collection.metadata.json.gz' if compression\n"
                + "was used. Additionally, an 'option.bson' file generated with 'oplog.bson' can exist in the root folder.",
        TaskType2.BSON_FOLDER_IMPORT
    ),

    BSON_ARCHIVE(
        "BSON - mongodump archive",
        "Import databases and collections from a mongodump archive file created with Studio 3T or MongoDB's 'mongodump --archive'\n"
                + "command line tool using the 'mongorestore' executable. Please note that the content of a mongodump archive cannot be browsed.\n"
                + "It is still possible to select any single database or collection (if available).",
        TaskType2.BSON_ARCHIVE_IMPORT
    ),

    /**
     * Last constant, so the semicolon that ends the constant list follows it; a new constant goes
     * before it or takes the semicolon over.
     */
    COLLECTION(
            "Another collection",
            "Import data from another collection, allowing you to specify how duplicates are handled.",
            TaskType2.COLLECTION_IMPORT
    );

    /**
     * All three fields are final and set once per constant by the constructor, so each constant's
     * texts and task type never change.
     */
    private final String descriptionTitle;
    private final String descriptionExtra;
    private final TaskType2 taskType;

    ImportSourceType(String descriptionTitle, String descriptionExtra, TaskType2 taskType) {
        this.descriptionTitle = descriptionTitle;
        this.descriptionExtra = descriptionExtra;
        this.taskType = taskType;
    }

    @Override
    public String getDescriptionTitle() {
        return this.descriptionTitle;
    }

    @Override
    public String getDescriptionExtra() {
        return this.descriptionExtra;
    }

    public TaskType2 getTaskType() {
        return this.taskType;
    }

}
