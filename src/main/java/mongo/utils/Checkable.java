package mongo.utils;

/**
 * Identify objects that can report whether they are active.
 *
 */
public interface Checkable
{
  public boolean isActive();
}
