package t3.eldanex.gui.quickstart;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * The page's call back once it has loaded: fills in the edition, the subtitle, the options, the
 * recent connections and the task counts.
 */
class OnLoadFunction extends BrowserFunction {
    private final WelcomeTabWeb tab;

    OnLoadFunction(WelcomeTabWeb tab, Browser browser, String name) {
        super(browser, name);
        this.tab = tab;
    }

    @Override
    public Object function(Object[] arguments) {
        // All the parts go into one script, which runs once, in this order.
        StringBuilder script = new StringBuilder();
        tab.appendEdition(script);
        tab.appendSubtitle(script);
        tab.appendOptionsInit(script);
        tab.appendStartupToggle(script);
        tab.appendRecentConnections(script);
        tab.appendTasksText(script);
        tab.executeScript(script.toString());
        // Nothing is returned to the page.
        return null;
    }
}
