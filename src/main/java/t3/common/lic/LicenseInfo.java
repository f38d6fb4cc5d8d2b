/*
 * Builds the multi-line licence text shown in the log and the My License dialog from the licence
 * in force and the installed one; the last line has no trailing newline.
 */
package t3.common.lic;

import mongo.utils.InsertionMode;

/**
 * A readable account of the licences, for the log and the license dialog.
 */
public final class LicenseInfo {
    private LicenseInfo() {
    }

    public static String describe() {
        License license = InsertionMode.getLicense();
        StringBuilder b = new StringBuilder()
                .append("License in force: ").append(license.getName())
                .append(" (").append(license.getStatus().getMessage()).append(")\n")
                .append("Editions: ").append(license.getEditions()).append('\n');
        // Only an ExpiringLicense gets a date line; it reads "Expires:" when hasLicenseExpiry is
        // true and "Updates until:" otherwise, followed by the same expiry date.
        if (license instanceof ExpiringLicense) {
            b.append(((ExpiringLicense) license).hasLicenseExpiry() ? "Expires: " : "Updates until: ")
                    .append(((ExpiringLicense) license).getExpiryDate()).append('\n');
        }
        return b.append("Installed license: ").append(InsertionMode.getInstalledLicense().getName()).append('\n')
                .append("Details: ").append(license.toCrashReportEditionFieldText())
                .toString();
    }
}
