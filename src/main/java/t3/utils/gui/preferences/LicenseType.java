/*
 * The two kinds of user; AboutDialog.open picks one from the best license.
 */
package t3.utils.gui.preferences;

public enum LicenseType {
	CommercialLicenseUser,
	NonCommercialLicenseUser
}
