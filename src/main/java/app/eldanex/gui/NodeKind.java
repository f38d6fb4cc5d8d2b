/*
 * Kinds of node a bar can show; COLLECTION_MODIFIABLE gets an editable collection field.
 */
package app.eldanex.gui;

public enum NodeKind {
  COLLECTION,
  VIEW,
  BUCKET,
  COLLECTION_MODIFIABLE;
}
