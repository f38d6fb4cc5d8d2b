package t3.utils.tutorial;

/**
 * A tab that shows a {@link TutorialPanel}: it leads on to its main page and remembers whether
 * its tutorial is wanted.
 */
public interface TutorialHost
{
    /**
     * Called by the panel's "Get started" button.
     */
    void selectOverviewTab();

    boolean isTutorialDisabled();

    /**
     * Receives the checkbox state each time it is toggled.
     */
    void setTutorialDisabled( boolean disabled );
}
