/*
 * Maps each outward destination to one fixed address and renders it as plain text or as an HTML
 * anchor. Most constants hold web pages; a few hold mail addresses, which getEmail returns from
 * the same field.
 */
package mongo.utils;

/**
 * The web pages and addresses that the program links to.
 */
public enum Links {
    /**
     * Several constants differ only in their query parameters, such as the campaign or edition
     * they pass to the purchase page.
     */
    UPGRADE_TRIAL("https://datadesk.example/buy?utm_campaign=trial"),
    UPGRADE_BOOSTED_CORE("https://datadesk.example/buy?utm_campaign=boosted-core"),
    UPGRADE_PRO("https://datadesk.example/buy?edition=enterprise&utm_campaign=upgrade-pro"),
    TRIAL_UPGRADE("https://datadesk.example/buy?utm_campaign=trial-upgrade"),
    BUY_LICENSE("https://datadesk.example/buy"),
    LICENSE_FAQ("https://datadesk.example/knowledge-base/articles/license-faq/"),
    MEMORY_SETTINGS("https://datadesk.example/knowledge-base/articles/increase-memory/"),
    FUTURE_VERSIONS("https://datadesk.example/buy?utm_campaign=future-versions"),
    NON_COMMERCIAL_APPLY("https://datadesk.example/non-commercial/"),
    PROJECT_LICENSE("https://datadesk.example/project-license/"),
    DEFAULT_LICENSE("https://datadesk.example/renew/"),
    CORE_LICENSE("https://datadesk.example/renew/?edition=core"),
    PRO_LICENSE("https://datadesk.example/renew/?edition=pro"),
    ENTERPRISE_LICENSE("https://datadesk.example/renew/?edition=enterprise"),
    RENEW("https://datadesk.example/renew/"),
    RENEW_PRO("https://datadesk.example/renew/?edition=pro&discount=20"),
    RENEW_ENTERPRISE("https://datadesk.example/renew/?edition=enterprise&discount=20"),
    RENEW_ULTIMATE("https://datadesk.example/renew/?edition=ultimate&discount=20"),
    MONGODB_ATLAS("https://datadesk.example/go/atlas"),
    LEARN_MORE("https://datadesk.example/knowledge-base/articles/usage-data/"),
    UUID_BEST_PRACTICES("https://blog.nimbus.example/uuid-best-practices/"),
    /**
     * SALES and salesLink hold the same mail address, so either name yields identical text.
     */
    SALES("sales@datadesk.example"),
    salesLink("sales@datadesk.example"),
    SUPPORT_CONTACT("support@datadesk.example"),
    DocsUrl("https://datadesk.example/knowledge-base/"),
    ForumUrl("https://community.datadesk.example/"),
    ReleaseNotesUrl("https://datadesk.example/knowledge-base/release-notes/"),
    SupportUrl("https://datadesk.example/support/");

    /**
     * The single value behind getUrl, url, getEmail and toString, whether it is a page or a mail
     * address.
     */
    private final String url;

    Links(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String url() {
        return url;
    }

    public String getEmail() {
        return url;
    }

    /**
     * An HTML anchor to this page showing the given text.
     */
    public String withText(String text) {
        // Text and address go into the anchor as given; for example withText("Buy") gives an a
        // element whose href is the address and whose content is Buy.
        return "<a href=\"" + url + "\">" + text + "</a>";
    }

    public String toAnchor(String text) {
        return withText(text);
    }

    /**
     * An HTML anchor that shows the address itself.
     */
    public String html() {
        return withText(url);
    }

    @Override
    public String toString() {
        // Returning the address lets a constant be concatenated straight into messages.
        return url;
    }
}
