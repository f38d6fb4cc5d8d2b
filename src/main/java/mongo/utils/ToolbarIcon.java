/*
 * Lists the toolbar entries, pairing the text shown for each with a short lowercase id. The
 * declaration order sets each constant's ordinal and the order values() returns them in. The
 * migration names contain a right-arrow character written as a Unicode escape.
 */
package mongo.utils;

/**
 * Define the main icon in the toolbar.
 *
 */
public enum ToolbarIcon
{
  // Generic
  CONNECT("Connect", "connect"), COLLECTION("Collection", "collection"), INTELLISHELL("IntelliShell", "intellishell"),
  SQL("SQL", "sql"), AGGREGATE("Aggregate", "aggregate"), MAPREDUCE("Map-Reduce", "mapreduce"), COMPARE("Compare",
      "compare"), SCHEMA("Schema", "schema"), RESCHEMA("Reschema", "reschema"), TASKS("Tasks", "tasks"),
  EXPORT("Export", "export"), IMPORT("Import", "import"), DATAMASKING("Data Masking", "datamasking"), SQLMIGRATION(
      "SQL Migration", "sqlmigration"), SQLTOMONGO("SQL \u2192 MongoDB Migration", "sql2mon"), MONGOTOSQL(
      "MongoDB \u2192 SQL Migration", "mon2sql"),
  // Admin
  USERS("Users", "users"), ROLES("Roles", "roles"),
  FEEDBACK("Feedback", "feedback");

  private String toolbarName, id;

  /**
   * Both strings are fixed per constant and no setter exists, so getName and getId return exactly
   * the values given here.
   */
  private ToolbarIcon(String toolbarName, String id)
  {
    this.toolbarName = toolbarName;
    this.id = id;
  }

  public String getName()
  {
    return toolbarName;
  }

  public String getId()
  {
    return id;
  }
}
