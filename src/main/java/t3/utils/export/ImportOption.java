package t3.utils.export;

/**
 * A choice offered in an import or export wizard, with its title and explanation.
 */
public interface ImportOption {

    String getDescriptionTitle();

    /**
     * Text that explains the title's choice in more detail.
     */
    String getDescriptionExtra();
}
