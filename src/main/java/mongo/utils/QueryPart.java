/*
 * Names the parts QueryPanel validates; descriptions are lowercased to build its error message.
 */
package mongo.utils;

public enum QueryPart
{
  QUERY("Query"),
  PROJECTION("Projection"),
  SORT("Sort");

  private String description;

  QueryPart(String description)
  {
    this.description = description;
  }

  public String getDescription()
  {
    return description;
  }
}
