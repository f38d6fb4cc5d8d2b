/*
 * Result of confirmCollection: keep the current collection, switch to the pasted one, or abort.
 */
package t3.utils.export.sourceui;

enum PasteChoice
  {
    KEEP, SWITCH, CANCEL;
  }
