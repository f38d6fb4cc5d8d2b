/*
 * Logs the app version at info level, which the logging setup explicitly enables for this class.
 */
package t3.eldanex.mongodb.app;

import org.pmw.tinylog.Logger;

import mongo.utils.InsertionMode;

class AppVersionLogger {

    static void logVersion() {
        Logger.info("Studio 3T version " + InsertionMode.getAppInfo().getVersionString());
    }
}
