/*
 * Read access to a keyed store; lookupAs casts a lookup result to the requested class, passing
 * null through and throwing ClassCastException on a mismatch.
 */
package mongo.utils;

import java.nio.file.Path;
import java.util.Set;

public interface StoreAccess
{
  public boolean exists(String path);

  public Set names();

  public Path rootPath();

  public Object lookup(String path);

  public Set entries();

  public default <T> T lookupAs(String path, Class<T> type)
  {
    return type.cast(lookup(path));
  }
}
