/*
 * One entry of the join dataset combo: a table, a blank placeholder, or the "other" entry.
 * Equality and hashing cover both the flag and the table, so the entry for a table can be found by
 * building a new ofDataset value.
 */
package t3.eldanex.gui.mapping;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.sqlnosql.TableRef;

class JoinChoice {
  
  final boolean other;
  final TableRef dataset;
  
  private JoinChoice (boolean other, TableRef dataset) {
    this.other = other;
    this.dataset = dataset;
  }
  
  public static JoinChoice ofDataset (TableRef dataset) {
    return new JoinChoice (false, dataset);
  }
  
  /**
   * Equal to ofDataset(null), since both hold false and no table.
   */
  public static JoinChoice empty () {
    return new JoinChoice (false, null);
  }
  
  public static JoinChoice otherChoice ()  {
    return new JoinChoice (true, null);
  }
  
  /**
   * The placeholder shows as blank text.
   */
  public String getLabel () {
    if (other) {
      return "other";
    } else if (dataset == null) {
      return "";
    } else {
      return dataset.getLabel ();
    }
  }
  
  @Override
  public boolean equals (Object obj) {
    if (this == obj) {
      return true;
    }
    
    if (obj == null || getClass () != obj.getClass ()) {
      return false;
    }
    
    JoinChoice choice = (JoinChoice) obj;
    return new EqualsBuilder ()
        .append (other, choice.other)
        .append (dataset, choice.dataset)
        .isEquals ();
  }
  
  @Override
  public int hashCode () {
    return new HashCodeBuilder (17, 37)
        .append (other)
        .append (dataset)
        .toHashCode ();
  }
  
}
