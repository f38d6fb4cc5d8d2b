/*
 * Groups the inputs for editing one dataset into a holder with final fields, built only through
 * two factories. ofSimple leaves source, sqlDataset and filters null and marks the spec simple; of
 * fills them and marks it not simple, so readers should check simple before relying on those
 * three.
 */
package t3.eldanex.gui.mapping;

import java.util.List;
import java.util.function.Supplier;

import t3.sqlnosql.TableRef;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetColumns;

class DatasetSpec {
  
  final List tables;
  final List aliases;
  final List conditions;
  final DatasetColumns dataset;
  final Supplier supplier;
  
  final Dataset source;
  final TableRef sqlDataset;
  final List filters;
  
  /**
   * Private unlike the other fields, so outside code reads it through getRemaining.
   */
  private final List remaining;
  final boolean simple;
  
  public static DatasetSpec ofSimple (List tables, List aliases, List conditions, 
      DatasetColumns dataset, Supplier supplier, List remaining) {
    return new DatasetSpec (
        tables, 
        aliases, 
        conditions, 
        dataset, 
        supplier,
        null,
        null,
        null,
        remaining, 
        true);
  }
  
  /**
   * Every argument is stored as given; no list is copied, so later changes by the caller show
   * through.
   */
  public static DatasetSpec of (List tables, List aliases, List conditions, 
      DatasetColumns dataset, 
      Supplier supplier,
      Dataset source,
      TableRef sqlDataset, 
      List filters, 
      List remaining) {
    return new DatasetSpec (
        tables, 
        aliases, 
        conditions, 
        dataset, 
        supplier,
        source,
        sqlDataset,
        filters,
        remaining, false);
  }
  
  private DatasetSpec (List tables, List aliases, List conditions, 
      DatasetColumns dataset, 
      Supplier supplier,
      Dataset source,
      TableRef sqlDataset, 
      List filters, 
      List remaining,
      boolean simple) {
    this.tables = tables;
    this.aliases = aliases;
    this.conditions = conditions;
    this.supplier = supplier;
    this.dataset = dataset;
    this.source = source;
    this.sqlDataset = sqlDataset;
    this.filters = filters;
    this.remaining = remaining;
    this.simple = simple;
  }
  
  /**
   * Returns the stored list itself, not a copy.
   */
  public List getRemaining () {
    return remaining;
  }
  
}
