/*
 * Walks up the SWT composite chain from getParent(), calling refresh() on every ancestor that
 * implements Refreshable, nearest first.
 */
package mongo.utils;

import org.eclipse.swt.widgets.Composite;

public interface RefreshableChild
{
  public Composite getParent();

  public default void refreshAncestors()
  {
    for (Composite comp=getParent(); comp!=null; comp=comp.getParent()) {
      if (comp instanceof Refreshable)
        ((Refreshable)comp).refresh();
    }
  }
}
