package app.utils.connman;

/**
 * Listener for changes in connection restrictions, such as license changes.
 */
public interface RestrictionListener {

  /**
   * Called when a restriction change has occurred, such as a change to
   * the licensing restrictions.
   */
  public void restrictionsChanged(ConnectionRestrictions restrictions);
  
}
