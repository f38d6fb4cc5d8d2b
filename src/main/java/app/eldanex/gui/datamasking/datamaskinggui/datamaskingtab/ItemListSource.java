/*
 * Supplies a raw, untyped list of items to its callers.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

public interface ItemListSource {

  List getItems();
}
