package t3.eldanex.gui.quickstart;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.lic.ExpiringLicense;
import t3.common.lic.License;
import t3.common.lic.NoLicense;
import t3.common.lic.commercial.CommercialLicense;
import t3.common.lic.legacy.LegacyLicense;
import t3.common.lic.trial.TrialLicense;
import app.eldanex.gui.AppWindow;
import t3.eldanex.mongodb.app.AppController;
import t3.task.RecurringSchedule;
import t3.task.Task;
import t3.task.TaskManager;
import t3.f.task.TasksTabView;
import mongo.utils.InsertionMode;
import mongo.utils.Links;
import mongo.utils.Platform;
import mongo.utils.PluralText;
import t3.utils.analytics.UsageLogger;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionRestrictions;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.theming.ThemeVariant;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ChangeListener;
import t3.utils.state.StateBag;
import t3.utils.state.ViewDescriptor;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.text.Escapers;
import t3.utils.ui.tabs.BaseTab;

public final class WelcomeTabWeb extends BaseTab {

  /**
   * Same string the descriptor returns from getType.
   */
  private static final String TYPE_NAME = "WelcomeTabWeb";
  private final Browser browser;

  /**
   * Public factory: it runs BaseTab's initialize() after the constructor, which the
   * descriptor-based constructor does not do.
   */
  public static WelcomeTabWeb create(Composite parent) {
    final WelcomeTabWeb instance = new WelcomeTabWeb(parent);
    instance.initialize();
    return instance;
  }

  private WelcomeTabWeb(Composite parent) {
    super(parent, 0);

    setLayout(GridLayoutBuilder.create().build());
    setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

    // If the platform cannot provide a browser, the half-built composite is disposed before the
    // error is rethrown, so no empty tab is left in the parent.
    try {
      this.browser = new Browser(this, SWT.NONE);
    } catch (SWTError e) {
      Logger.error(e, "Failed to initialize the Browser");
      dispose();
      throw e;
    }
    // executeScript makes the browser visible again after its first successful evaluate.
    if (ThemeManager.CURRENT.hideBrowserUntilLoaded()) {
      browser.setVisible(false);
    }
    browser.setLayoutData(
        GridDataBuilder.create().grab(true, true).build()
    );
    browser.setJavascriptEnabled(true);
    browser.addMenuDetectListener(menuDetectEvent -> {
      // disables the default menu
      menuDetectEvent.doit = false;
    });
    // The name given here matches the executeOnLoad(); hook that executeScript looks for in the
    // page text.
    new OnLoadFunction(this, browser, "executeOnLoad");
    browser.addLocationListener(new QuickstartLocationListener(this));
    // Each connection change refreshes the recent-connections list in the page.
    registerListener(() -> AppWindow.getInstance().getApp().getConnectionEvents()
        .addListener(this::onConnectionChanged));
    // Any settings change re-sends the option values; removing the listener on dispose stops the
    // shared settings object from calling into a disposed tab.
    final ChangeListener optionsListener = names -> updateOptions();
    AppSettings.getInstance().addListener(optionsListener);
    addDisposeListener(e -> AppSettings.getInstance().removeListener(optionsListener));
    // Loaded last, after all listeners above are registered.
    loadPage();
  }

  /**
   * Opens the link with the default application.
   */
  final void openLink(String url) {
    try {
      // A failing launch is only logged; the quickstart page is not affected.
      Program.launch(url);
    } catch (Exception e) {
      Logger.error(e, "Failed to open a link from the quickstart page.");
    }
  }

  private void onConnectionChanged(ConnectionRestrictions connectionRestrictions) {
    // The refresh is handed to AsyncUtils with this tab as owner rather than run directly in the
    // event callback.
    AsyncUtils.asyncExec(this, (Runnable) this::refreshRecentConnections);
  }

  /**
   * Restores the tab from saved state: the descriptor is not used, the parent composite comes from
   * the state bag's "parent" entry, and initialize() is not called here.
   */
  WelcomeTabWeb(WelcomeTabWebDescriptor descriptor, StateBag aState) {
    this((Composite) aState.get("parent"));
  }

  public AppController getApp() {
    return AppWindow.getInstance().getApp();
  }

  private void loadPage() {
    // The template's {{STYLING}}, {{OS_STYLING}} and {{JQUERY}} placeholders are replaced inline;
    // for example {{JQUERY}} becomes the full text of scripts/jquery.js.
    try (InputStream inputStream = WelcomeTabWeb.class.getResourceAsStream("/t3/eldanex/quickstart/index.html")) {
      final String htmlContents = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
      final Map<String, String> resourcesToInject = new HashMap<>();
      resourcesToInject.put("STYLING", ThemeManager.CURRENT.getStylesheet());
      resourcesToInject.put("OS_STYLING", loadOsStyles());
      resourcesToInject.put("JQUERY", loadJquery());
      final String updatedContents = StringSubstitutor.replace(htmlContents, resourcesToInject, "{{", "}}");
      // setText is skipped when the browser has already been disposed.
      if (AsyncUtils.isDisposed(browser)) {
        return;
      }
      browser.setText(updatedContents);
    } catch (Exception e) {
      Logger.error(e, "Unable to initialize quickstart page.");
    }
  }

  private String loadJquery() throws IOException {
    try (InputStream inputStream = WelcomeTabWeb.class.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {
      return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
    }
  }

  private String loadOsStyles() throws IOException {
    // Otherwise an empty string is returned, so {{OS_STYLING}} is replaced by nothing.
    if (ThemeManager.CURRENT.usesOsStyling()) {
      final String path = Platform.isMac() ?
          "/t3/eldanex/quickstart/styles/os-style-mac.css" : "/t3/eldanex/quickstart/styles/os-style-default.css";

      try (InputStream inputStream = WelcomeTabWeb.class.getResourceAsStream(path)) {
        return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
      }
    }
    return "";
  }

  /**
   * Can be called from any thread: the tab and display are checked first, then the browser work is
   * queued with asyncExec on the UI thread.
   */
  final void executeScript(String script) {
    if (isDisposed()) {
      return;
    }
    final Display display = getDisplay();
    if (display.isDisposed()) {
      return;
    }

    display.asyncExec(() -> {
      try {
        // Checked again inside the runnable because the browser may be disposed between queuing
        // and running.
        if (AsyncUtils.isDisposed(browser)) {
          return;
        }
        // Scripts that arrive before the hook is present are dropped, not kept for later.
        if (StringUtils.isNotEmpty(browser.getText()) && browser.getText().contains("executeOnLoad();")) {
          // only execute the script once the page contains the load hook
          browser.evaluate(script);
          if (ThemeManager.CURRENT.hideBrowserUntilLoaded()) {
            browser.setVisible(true);
          }
        }
      } catch (Throwable e) {
        // Throwable is caught, so any browser failure ends in the disable-quickstart dialog
        // instead of escaping the UI loop.
        handleBrowserError(e);
      }
    });
  }

  /**
   * Re-sends the recent connections as one updateRecentConnection call.
   */
  private void refreshRecentConnections() {
    final StringBuilder stringBuilder = new StringBuilder();
    appendRecentConnections(stringBuilder);
    executeScript(stringBuilder.toString());
  }

  private void refreshTasks() {
    final StringBuilder stringBuilder = new StringBuilder();
    appendTasksText(stringBuilder);
    executeScript(stringBuilder.toString());
  }

  /**
   * Produces updateRecentConnection([{guid:'…', description:'…', color: '…', date: '…'}, …]); with
   * one object per recent connection. The guid is the connection id's UUID string, the form that
   * handleConnectionAction parses in its default branch.
   */
  final void appendRecentConnections(final StringBuilder stringBuilder) {
    final Collection<ConnectionConfig> connections = getApp().getRecentConnections();

    final StringBuilder buffer = new StringBuilder();
    buffer.append("updateRecentConnection([");
    for (ConnectionConfig connection : connections) {
      // escaped for the script string first and then as HTML
      final String rawName = Escapers.SCRIPT_LITERAL.escape(connection.getDescription());
      final String name = Escapers.SCRIPT_LITERAL.escape(connection.getDateText());
      final String escapedDescription = StringEscapeUtils.escapeHtml4(rawName);
      final String escapedName = StringEscapeUtils.escapeHtml4(name);

      final Color color = connection.getColorLabel().getColor();
      // A label without a colour is sent as default; otherwise red 255, green 0, blue 0 gives
      // rgb(255,0,0).
      final String colorValue = color == null
          ? "default"
          : "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";

      final String entry = String.format(
          "{guid:'%s', description:'%s', color: '%s', date: '%s'},",
          connection.getId().toString(),
          escapedDescription,
          colorValue,
          escapedName
      );
      buffer.append(entry);
    }
    // Removes the trailing comma after the last entry; with no connections nothing was appended,
    // so the result is updateRecentConnection([]);.
    if (!connections.isEmpty()) {
      buffer.setLength(buffer.length() - 1);
    }
    buffer.append("]);");
    stringBuilder.append(buffer);
  }

  /**
   * Same option values as updateOptions, but with showInitialUpdate set to true.
   */
  void appendOptionsInit(StringBuilder stringBuilder) {
    stringBuilder.append(buildOptionsScript(
        AppSettings.getInstance().isQuickstartTabEnabled(),
        AppSettings.getInstance().isWhatsNewTabEnabled(),
        AppSettings.getInstance().getTheme().getAlphabeticString(),
        AppSettings.getInstance().isConnectionManagerEnabled(),
        AppSettings.getInstance().isStateRestorationEnabled(),
        true
    ));
  }

  /**
   * Builds quickOptionsInit([...], flag); with five entries in the order quickstarttab,
   * whatsnewtab, staterestoration, theme, connectionmanager. The IDs are the names
   * handleQuickOptions accepts; theme is the only value written in double quotes, and the rest are
   * bare true/false.
   */
  private String buildOptionsScript(
      boolean quickstartTab,
      boolean whatsNewTab,
      String theme,
      boolean connectionManager,
      boolean stateRestoration,
      boolean showInitialUpdate)
  {
    final StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("quickOptionsInit([");
    stringBuilder.append("{optionID:'quickstarttab',value:").append(quickstartTab).append("},");
    stringBuilder.append("{optionID:'whatsnewtab',value:").append(whatsNewTab).append("},");
    stringBuilder.append("{optionID:'staterestoration',value:").append(stateRestoration).append("},");
    stringBuilder.append("{optionID:'theme',value:").append("\"" + theme + "\"").append("},");
    // The last entry has no trailing comma, which keeps the array literal valid.
    stringBuilder.append("{optionID:'connectionmanager',value:").append(connectionManager).append("}");
    stringBuilder.append("], ").append(showInitialUpdate).append(");");
    return stringBuilder.toString();
  }

  /**
   * Runs on every settings change and passes false as the last argument, unlike the initial call
   * from appendOptionsInit.
   */
  public void updateOptions() {
    executeScript(buildOptionsScript(
        AppSettings.getInstance().isQuickstartTabEnabled(),
        AppSettings.getInstance().isWhatsNewTabEnabled(),
        AppSettings.getInstance().getTheme().getAlphabeticString(),
        AppSettings.getInstance().isConnectionManagerEnabled(),
        AppSettings.getInstance().isStateRestorationEnabled(),
        false
    ));
  }

  final void appendEdition(final StringBuilder stringBuilder) {
    // Sends the current license's edition name as the single string argument.
    stringBuilder.append("updateEdition('"+ InsertionMode.getCurrentLicense().getEdition().toString()+"');");
  }

  final void appendStartupToggle(final StringBuilder stringBuilder) {
    // When state restoration is off, nothing is appended and the page function is not called at
    // all.
    if (AppSettings.getInstance().isStateRestorationEnabled()) {
      stringBuilder.append("showHideQuickstartOnStartup();");
    }
  }

  /**
   * Builds updateTasksText('…'); from the task list: the count text from PluralText, then " set",
   * then a clause on recurring tasks. For 4 tasks with 2 recurring it is the PluralText result for
   * 4 plus " set, of which 2 are recurring."; with 0 recurring the sentence simply ends after
   * "set".
   */
  final void appendTasksText(final StringBuilder stringBuilder) {
    final List<Task> tasks = TaskManager.getInstance().getTasks();
    final int numberOfTasks = tasks.size();
    // Only tasks whose schedule is a RecurringSchedule count as recurring.
    final long recurringTasks = tasks.stream().filter(task -> task.getSchedule() instanceof RecurringSchedule).count();

    final StringBuilder buffer = new StringBuilder();
    buffer.append("updateTasksText('");
    final StringBuilder innerText = new StringBuilder();
    innerText.append(PluralText.format(numberOfTasks, "task")).append(" set");
    if (recurringTasks == 0) {
      innerText.append(".");
    }
    else if (recurringTasks == 1) {
      innerText.append(", of which ").append(recurringTasks).append(" is recurring.");
    }
    else {
      innerText.append(", of which ").append(recurringTasks).append(" are recurring.");
    }
    buffer.append(innerText);
    buffer.append("');");
    stringBuilder.append(buffer);
  }

  /**
   * Days from today to the expiry date, computed from epoch days: an expiry ten days ahead gives
   * 10, today gives 0, and a past date gives a negative number.
   */
  private int remainingDays(ExpiringLicense licence) {
    return (int) (licence.getExpiryDate().toEpochDay() - LocalDate.now().toEpochDay());
  }

  /**
   * On first start this shows the Knowledge Base link, otherwise the license message. A null
   * message becomes an empty string, so the call is updateSubtitle('');.
   */
  final void appendSubtitle(final StringBuilder stringBuilder) {
    String subtitle;
    if (AppSettings.getInstance().isFirstStart()) {
      subtitle = "Get started with the tool using our detailed " +
          "<a href=\"https://datadesk.example/knowledge-base/articles/getting-started/?utm_medium=quickstarttab&utm_campaign=inapp\">" +
          "Knowledge Base." + "</a>";
    }
    else {
      subtitle = computeLicenseSubtitle();
    }
    if (subtitle == null) {
      subtitle = "";
    }

    stringBuilder.append("updateSubtitle('" + subtitle + "');");
  }

  /**
   * @return null when no license message needs to be shown
   */
  private String computeLicenseSubtitle() {
    // Two licenses are consulted: the currently valid one decides the type and remaining days, and
    // the installed one decides the wording and links.
    final License currentValidLicense = InsertionMode.getCurrentLicense();

    final License currentInstalledLicense = InsertionMode.getInstalledLicense();

    boolean shortTerm = false, isCommerical = currentValidLicense.isCommercial(), isLegacy = currentValidLicense.isLegacy();
    int remainingDays = 0;

    // An installed perpetual trial suppresses every license message.
    if (currentInstalledLicense instanceof TrialLicense && ((TrialLicense) currentInstalledLicense).isPerpetual()) {
      return null;
    }

    // Commercial and LegacyLicense types report their own remaining days; other expiring ones are
    // measured from the expiry date. A legacy license that is neither LegacyLicense nor
    // ExpiringLicense keeps 0 days.
    if (isCommerical) {
      remainingDays = ((CommercialLicense) currentValidLicense).getRemainingDays();
    }
    else if (isLegacy) {
      if (currentValidLicense instanceof LegacyLicense) {
        remainingDays = ((LegacyLicense) currentValidLicense).getRemainingDays();
      }

      else if (currentValidLicense instanceof ExpiringLicense) {
        remainingDays = remainingDays((ExpiringLicense) currentValidLicense);
      }
    }
    else if (currentValidLicense instanceof ExpiringLicense) {
      ExpiringLicense licence = (ExpiringLicense) currentValidLicense;
      shortTerm = licence.isShortTerm();
      remainingDays = remainingDays((ExpiringLicense) currentValidLicense);
    }
    else {
      // Any other license type gets no message.
      Logger.warn("Cannot find license type to compute remaining days " + currentValidLicense.getName());
      return null;
    }

    // Any value of 30 or fewer, including 0 or negative, produces a message. A commercial license
    // with 12 days and NoLicense installed yields "Your trial is ending in 12 days…" with a buy
    // link, while 31 days yields null.
    if (remainingDays <= 30) {
      if (isCommerical) {
        if (currentInstalledLicense instanceof NoLicense) {
          return "Your trial is ending in " + remainingDays +
              " days. Keep the features you need, to work faster and smarter. "
              + Links.BUY_LICENSE.toAnchor("Get a license.");
        }
        else {
          return "Your Enterprise trial is ending in " + remainingDays +
              " days. Your installed license will revert to "
              + currentInstalledLicense.getEdition().toString() + " features after this point.";
        }
      }
      else if (isLegacy) {
        return "Your license will expire in " + remainingDays + " days. ";
      }
      else {
        // A short-term license links to the trial upgrade when a trial is installed, and to the
        // buy page otherwise.
        if (shortTerm) {
          Links link;
          if (currentInstalledLicense instanceof TrialLicense) {
            link = Links.TRIAL_UPGRADE;
          }
          else {
            link = Links.BUY_LICENSE;
          }
          return "Your Project license expires in " + remainingDays + " days - " +
              link.toAnchor("get a year of DataDesk") + " to keep working faster.";
        }
        else {
          String firstMessagePart = "Your license expires in " + remainingDays +
              " days. ";
          String href = "Renew your license";
          String renewMessagePart = StringEscapeUtils.escapeHtml4(" and get a 20% discount.");

          // The renew link is chosen in this order: installed trial, then the enterprise, ultimate
          // and pro editions of the valid license. The fallback RENEW link comes without the
          // discount sentence.
          if (currentInstalledLicense instanceof TrialLicense) {
            return firstMessagePart + Links.TRIAL_UPGRADE.toAnchor(href) + renewMessagePart;
          }
          else if (currentValidLicense.isEnterprise()) {
            return firstMessagePart + Links.RENEW_ENTERPRISE.toAnchor(href) + renewMessagePart;
          }
          else if (currentValidLicense.isUltimate()) {
            return firstMessagePart + Links.RENEW_ULTIMATE.toAnchor(href) + renewMessagePart;
          }
          else if (currentValidLicense.isPro()) {
            return firstMessagePart + Links.RENEW_PRO.toAnchor(href) + renewMessagePart;
          }
          else {
            return firstMessagePart + Links.RENEW.toAnchor(href);
          }
        }
      }
    }
    return null;
  }

  private void handleBrowserError(Throwable e) {
    Logger.error(e, "interaction with the browser component has failed.");
    // openQuestion blocks until the user answers and returns true for yes.
    final boolean disableQuickstart = MessageDialog.openQuestion(
        getShell(),
        "Quickstart Page Error",
        "An error has been encountered in attempting to display the Quickstart Page. If this error happens repeatedly, " +
        "you may wish to disable the Quickstart Page by deselecting the 'Show 'Quickstart' page when DataDesk " +
        "starts' option in the 'Online' tab in Preferences.\n\n" +
        "Would you like to disable the 'Show Quickstart' page when DataDesk starts' option now?"
    );
    // Saved at once so the choice persists.
    if (disableQuickstart) {
      AppSettings.getInstance().setQuickstartPageEnabled(false);
      AppSettings.getInstance().save();
    }
  }

  final void handleConnectionAction(String action) {
    switch (action) {
      case "manager":
        getApp().showConnectionManager(true);
        break;
      case "new":
        getApp().newConnection();
        break;
      case "clear":
        getApp().clearRecentConnections();
        // The page is refreshed after clearing so it shows the now empty list.
        refreshRecentConnections();
        break;
      default:
        try {
          // The usage event is logged before parsing, so it is recorded even when the UUID is
          // malformed.
          UsageLogger.INSTANCE.logOpenedConnectionFromQuickstartPage();
          getApp().connect(UUID.fromString(action), true);
        } catch (IllegalArgumentException pe) {
          // UUID.fromString throws IllegalArgumentException on malformed text; it is logged and no
          // connection is opened.
          Logger.error(pe, "Failed to parse the connection target.");
        }
    }
  }

  /**
   * Expects name?…=value, where the value is the text after the last '=' in the part after '?';
   * for example whatsnewtab?v=false turns the What's New tab setting off. Without a '?' the split
   * has one element, and reading index 1 throws.
   */
  final void handleQuickOptions(final String action) {
    final String[] splitPrefAndValue = action.split("\\?");
    final String prefName = splitPrefAndValue[0];
    if (prefName.equals("theme")) {
      final String themeName = splitPrefAndValue[1].substring(splitPrefAndValue[1].lastIndexOf("=") + 1);
      AppSettings.getInstance().setTheme(ThemeVariant.fromAlphabeticString(themeName));
    } else {
      // Boolean.parseBoolean yields true only for "true" in any letter case; any other text means
      // false.
      final boolean newValue = Boolean.parseBoolean(splitPrefAndValue[1].substring(splitPrefAndValue[1].lastIndexOf("=") + 1));
      switch (prefName) {
        // Accepted but changes nothing; unknown names are ignored the same way, and settings are
        // still saved below.
        case "newiconset":
          break;
        case "quickstarttab":
          AppSettings.getInstance().setQuickstartTabEnabled(newValue);
          break;
        case "whatsnewtab":
          AppSettings.getInstance().setWhatsNewTabEnabled(newValue);
          break;
        case "connectionmanager":
          AppSettings.getInstance().setConnectionManagerEnabled(newValue);
          break;
        case "staterestoration":
          // The experimental-feature notice appears only when enabling, and before the setting is
          // changed.
          if (newValue) {
            MessageDialog.openInformation(getShell(), "Please send feedback",
                "Session Restore is currently an experimental feature and may lead to some unexpected behavior. We welcome feedback and we look forward to hearing from you through the feedback toolbar button or via our support channels."
            );
          }
          AppSettings.getInstance().setStateRestorationEnabled(newValue);
          break;
      }
    }
    // save settings
    AppSettings.getInstance().save();
  }

  /**
   * Every command opens the Tasks tab; only new also reloads it.
   */
  final void handleTasksAction(final String command) {
    final TasksTabView tasksTab = AppWindow.getInstance().openTasksTab();
    switch (command) {
      case "new":
        tasksTab.reload();
        break;
    }
  }

  @Override
  public void refreshContent() {
    // Re-pushes both the recent connections and the tasks text; each call is dropped if the page
    // hook is not loaded yet.
    refreshRecentConnections();
    refreshTasks();
  }

  /**
   * Moves the focus into the browser when it is still available.
   *
   * @return true (always)
   */
  @Override
  public boolean setFocus() {
    super.setFocus();
    if (!AsyncUtils.isDisposed(browser)) {
      browser.setFocus();
    }
    return true;
  }

  public WelcomeTabWebDescriptor newDescriptor() {
    // A fresh descriptor carries none of this tab's state.
    return new WelcomeTabWebDescriptor();
  }

  @Override
  public ViewDescriptor createDescriptor() {
    return newDescriptor();
  }

}
