package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Gives callers the current masking settings.
 */
public interface SettingsProvider {

  /**
   * Get the settings of the Data Masking Unit.
   *
   * @return Data Masking Unit settings
   */
  DataMaskingUnit getSettings ();
}
