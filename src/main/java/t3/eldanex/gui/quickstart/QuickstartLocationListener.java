package t3.eldanex.gui.quickstart;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import mongo.utils.Links;
import mongo.utils.Platform;
import t3.utils.analytics.UsageLogger;

class QuickstartLocationListener extends LocationAdapter {

  /**
   * Target of every routed action and of openLink.
   */
  final WelcomeTabWeb welcomeTab;

  QuickstartLocationListener(WelcomeTabWeb welcomeTab) {
    this.welcomeTab = welcomeTab;
  }

  @Override
  public void changing(LocationEvent event) {

    // Cancelling up front means only the branches below can let a navigation proceed; about:blank
    // is the one target left untouched.
    if (!event.location.equals("about:blank")) {
      event.doit = false;
    }

    Logger.debug("Browser: location listener: {0}", event);

    if (event.location.startsWith("http://") ||
        event.location.startsWith("https://")) {

      // Only an exact match with the Atlas URL is counted for usage; the link is still opened like
      // any other.
      if (Links.MONGODB_ATLAS.getUrl().equals(event.location)) {
        UsageLogger.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
      }
      if (Platform.isLinux()) {
        // On Linux every web link is opened in the desktop browser
        welcomeTab.openLink(event.location);
      }
      else {
        if (event.location.contains("youtube") || event.location.contains("datadesk.example/videos/")) {
          // video links stay in the embedded browser
          event.doit = true;
        }
        else {
          // All other links are opened in desktop browser
          welcomeTab.openLink(event.location);
        }

      }
    }

    if (event.location.startsWith("three://connect/")) {
      welcomeTab.handleConnectionAction(event.location.substring("three://connect/".length()));
    }
    else if (event.location.startsWith("three://quickoptions/")) {
      welcomeTab.handleQuickOptions(event.location.substring("three://quickoptions/".length()));
    }
    else if (event.location.startsWith("three://tasks/")) {
      welcomeTab.handleTasksAction(event.location.substring("three://tasks/".length()));
    }
  }
}
