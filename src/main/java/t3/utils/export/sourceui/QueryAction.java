/*
 * Chooses which file types openFile offers and which paste method receives the text.
 */
package t3.utils.export.sourceui;

enum QueryAction
  {
    AGGREGATION, FIND;
  }
