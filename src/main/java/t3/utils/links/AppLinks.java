package t3.utils.links;

import mongo.utils.Links;

/** Addresses that are built from the program's links rather than stored as one. */
public final class AppLinks {

    private static final AppLinks INSTANCE = new AppLinks();

    public static AppLinks getInstance() {
        return INSTANCE;
    }

    /** A mail to the support address with a feedback subject. */
    public String getFeedbackUrl() {
        // The subject is one plain word, so it needs no URL encoding.
        return "mailto:" + Links.SUPPORT_CONTACT.getUrl() + "?subject=Feedback";
    }
}
