package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Provides access to the masking view.
 */
public interface ModelProvider {

  /**
   * Returns the masking view the caller works on.
   */
  MaskingView getModel();
}
