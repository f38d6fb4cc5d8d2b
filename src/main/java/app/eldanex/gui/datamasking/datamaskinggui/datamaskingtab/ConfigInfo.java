package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Settings of a masking technique; {@link DMConfigurationInfo} adds saving them to a map.
 */
public interface ConfigInfo
{
}
