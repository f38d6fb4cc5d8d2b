package t3.utils.sqlexport.model;

import java.util.ArrayList;

/**
 * Ordered child nodes of an {@link ExportNode}.
 */
public class ExportChildren extends ArrayList<ExportNode>
{
}
