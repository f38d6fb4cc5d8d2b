/*
 * Lists the task kinds, each with a stable string key, a display name and an optional licensed
 * feature. A static map built once from values() lets fromType turn a stored key back into a
 * constant. canBeUsedWithCurrentLicense checks only the kinds tied to a feature.
 */
package t3.f.task;

import java.util.HashMap;
import java.util.Map;

import app.eldanex.gui.AppWindow;
import mongo.utils.Feature;
import mongo.utils.InsertionMode;

public enum TaskType2
{
  COLLECTION_IMPORT("collectionImport", "Collection Import", null),
  CSV_IMPORT("csvImport", "CSV Import", null),
  DCS("dcs", "Data Compare & Sync", Feature.COMPARE_AND_SYNC),
  JSON_IMPORT("jsonImport", "JSON Import", null),
  SQL_IMPORT("sqlImport", "SQL Import", Feature.SQL_IMPORT),
  MIGRATION_FROM_SQL("migrationFromSql", "SQL → MongoDB Migration", Feature.SQL_MIGRATION),
  MIGRATION_TO_SQL("migrationToSql", "MongoDB → SQL Migration", Feature.SQL_MIGRATION),
  BSON_FOLDER_IMPORT("bsonFolderImport", "BSON Import - mongodump folder", null),
  BSON_ARCHIVE_IMPORT("bsonArchiveImport", "BSON Import - mongodump archive", null),
  FAILED_TO_LOAD("failedToLoad", "Failed to load", null),
  EXPORT("export", "Export", null),
  RESCHEMA("reschema", "Reschema", Feature.RESCHEMA),
  DATA_MASKING("dataMasking", "Data Masking", Feature.DATA_MASKING);

  static final Map taskTypeMap;

  /**
   * Runs after all constants are constructed, so every type is already set; the keys are distinct,
   * so no entry overwrites another.
   */
  static
  {
    taskTypeMap = new HashMap();
    for (TaskType2 taskType : values())
    {
      taskTypeMap.put(taskType.type, taskType);
    }
  }

  private final String type;
  private final String description;
  private final Feature appFeature;

  TaskType2(String type, String description, Feature appFeature)
  {
    this.type = type;
    this.description = description;
    this.appFeature = appFeature;
  }

  /**
   * Looks up by key, not by display name: fromType("csvImport") gives CSV_IMPORT, while
   * fromType("CSV Import") or any unknown key gives null.
   */
  public static TaskType2 fromType(String type)
  {
    return (TaskType2) taskTypeMap.get(type);
  }

  public String getType()
  {
    return type;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * A null feature skips the check, so EXPORT returns true while RESCHEMA depends on
   * Feature.RESCHEMA.
   */
  public boolean canBeUsedWithCurrentLicense(boolean cached)
  {
    if (appFeature == null)
    {
      return true;
    }

    // When cached is false, the check uses the main application window's shell, so that window
    // must already exist.
    if (cached)
    {
      return InsertionMode.hasFeature(appFeature);
    }
    else
    {
      return InsertionMode.hasFeatureForShell(AppWindow.getInstance().getShell(), appFeature);
    }
  }

}
