/*
 * Describes three JDBC drivers. Each constant holds the name shown for the driver, the file name
 * of its JAR, and a page where it can be obtained. The three values are fixed per constant and
 * exposed through plain getters, with no other logic.
 */
package t3.sqlnosql;

/**
 * The JDBC drivers that are not shipped and whose JAR the user picks in the preferences.
 */
public enum JdbcDriver {
    ORACLE_DRIVER("Oracle", "ojdbc11.jar", "https://www.oracle.com/database/technologies/appdev/jdbc-downloads.html"),
    DB2_DRIVER("IBM Db2", "jcc.jar", "https://www.ibm.com/support/pages/db2-jdbc-driver-versions-and-downloads"),
    SYBASE_DRIVER("SAP ASE (Sybase)", "jconn4.jar", "https://help.sap.com/docs/SAP_ASE_SDK");

    private final String displayName;
    private final String jarFileName;
    private final String downloadPage;

    JdbcDriver(String displayName, String jarFileName, String downloadPage) {
        this.displayName = displayName;
        this.jarFileName = jarFileName;
        this.downloadPage = downloadPage;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getJarFileName() {
        return jarFileName;
    }

    public String getDownloadPage() {
        return downloadPage;
    }
}
