package t3.common.lic.account;

import java.time.LocalDate;

import mongo.utils.Edition;
import t3.common.lic.LicenseVisitor;
import t3.common.lic.stored.StoredLicense;

/**
 * A licence held by the user's account, as the licence server confirms it on each validation.
 */
public class AccountLicense extends StoredLicense {

    public AccountLicense(Edition edition, String licensee, LocalDate expiryDate) {
        super(edition, licensee, expiryDate, false, false, false);
    }

    /**
     * Overridden here so that the visitor's AccountLicense overload is the one called.
     */
    @Override
    public <T> T accept(LicenseVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
