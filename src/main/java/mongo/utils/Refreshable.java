package mongo.utils;

/**
 * Identify objects that support refreshing their content.
 *
 */
public interface Refreshable
{
  /**
   * Called for each ancestor by RefreshableChild.refreshAncestors.
   */
  public void refresh();
}
