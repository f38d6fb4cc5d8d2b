package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Which fields the masking tree shows. A container stays visible while any field below it passes.
 */
public enum FieldFilter
{
    /**
     * Order matches the items of the tab's filter combo, whose selection index picks the constant.
     */
    SHOW_ALL_FIELDS,
    SHOW_ONLY_MASKED_FIELDS,
    SHOW_ONLY_UNMASKED_FIELDS;

    /**
     * A node passes when it or any descendant is masked.
     */
    public static boolean filterOnlyMaskedNodes( ContainerNode node )
    {
        return node.getMaskingMode() != MaskingMode.NOT_MASKED
                || node.getChildren().stream().anyMatch( FieldFilter::filterOnlyMaskedNodes );
    }

    /**
     * A node passes when it or any descendant is unmasked.
     */
    public static boolean filterOnlyUnmaskedNodes( ContainerNode node )
    {
        return node.getMaskingMode() == MaskingMode.NOT_MASKED
                || node.getChildren().stream().anyMatch( FieldFilter::filterOnlyUnmaskedNodes );
    }
}
