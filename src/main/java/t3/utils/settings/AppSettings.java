/*
 * Holds the user's settings as one shared instance that XStream writes as a whole to settings.xml,
 * leaving transient fields out of the file. Each setter stores its value and records a name in the
 * changed set. Save writes the file, empties that set and passes a copy of the names to every
 * listener. Load replaces the shared instance with a freshly read one and carries the listener
 * list over, so references fetched before load keep the old object. Key bindings live in a
 * transient object and are copied into shortcutManager only when saving.
 */
package t3.utils.settings;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import mongo.utils.AppPaths;
import mongo.utils.InsertionMode;
import t3.common.lic.version.VersionInfo;
import t3.utils.docsview.DocsViewMode;
import t3.utils.docsview.ValueDisplayMode;
import t3.utils.document.FieldType;
import t3.utils.gui.theming.Theme2;
import t3.utils.help.KeyBindings;
import t3.utils.options.ViewOptions;
import t3.utils.shell.MongoShells;
import t3.utils.shell.ShellSource;
import t3.utils.shell.ShellVersion;
import t3.sqlnosql.JdbcDriver;

/**
 * The user's settings, kept with XStream in settings.xml in the home folder. Setters mark what
 * they change; save writes the file and tells the listeners which settings changed.
 */
public final class AppSettings {
    /**
     * Resolved through AppPaths on each load and save; a null path means no file is read or
     * written.
     */
    private static final String FILE_NAME = "settings.xml";
    /**
     * Reassigned by load, so a reference kept from before load stays on the old object; the four
     * static getters below return this field as it is at call time.
     */
    private static AppSettings instance = new AppSettings();

    /**
     * Copy-on-write, so a listener may add or remove listeners while save is notifying. It is
     * transient, so it is neither written nor read, and load passes it on by hand.
     */
    private transient List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Names of the settings changed since the last save, filled by mark; as a set, several changes
     * of one setting report its name once.
     */
    private transient Set<String> changed = new HashSet<>();
    /**
     * Created lazily by getKeyBindings from shortcutManager; save copies its exported bindings
     * back.
     */
    private transient KeyBindings keyBindings;
    /**
     * Set by load only: true when the settings file could not be resolved or does not exist.
     */
    private transient boolean firstLaunch;

    private Theme2 theme = Theme2.system_theme;
    private OpenMode defaultOpenMode = OpenMode.COLLECTION_VIEW;
    private DocsViewMode defaultView = DocsViewMode.TREE;
    private ValueDisplayMode valueDisplayMode = ValueDisplayMode.COMPACT;
    private int batchSize = 50;
    private boolean showDetails;
    private String docsSort;
    private String docsFilter;
    private UuidEncoding uuidEncoding = UuidEncoding.JAVA_LEGACY;
    private GridFsSortOrder gridFsSortOrder = GridFsSortOrder.ASCENDING;
    private FormatSettings formatSettings = new FormatSettings();
    private StateStore stateStore = new StateStore();
    /**
     * Saved form of the key bindings; while null, getKeyBindings keeps the defaults of a new
     * KeyBindings.
     */
    private Map<String, List<Integer>> shortcutManager;
    /**
     * Handed out live by getHistory, so changes made through it are not marked but are still
     * written at the next save.
     */
    private Set<String> history = new LinkedHashSet<>();
    private List<SettingsEntry> entries = new ArrayList<>();
    /**
     * Replaced by a copy in setSlotColors, while getSlotColors hands out the live list.
     */
    private List<Integer> slotColors = new ArrayList<>();
    private List<FieldType> slotTypes = new ArrayList<>();
    private ShellVersion shellVersion = ShellVersion.AUTO;
    /**
     * Serialized ShellSource text, such as bundled:MONGOSH, or null when none was set; read back
     * through MongoShells.fromPath together with shellSourceModern.
     */
    private String shellSource;
    private boolean shellSourceModern = true;
    private boolean mongorcUsed;
    private String mongorcPath = "";
    private boolean quickstartEnabled = true;
    private boolean quickstartOnStartup = true;
    private boolean whatsNew = true;
    private boolean connectionManagerEnabled = true;
    private boolean stateRestorationEnabled;
    private boolean checkForUpdates = true;
    private boolean notifyAboutUpdates = true;
    private boolean autoDownload;
    private boolean telemetryEnabled;
    private boolean tutorialHidden;
    private boolean tutorialSeen;
    private boolean tutorialShown;
    private boolean dataMaskingTutorialHidden;
    private boolean showUsers = true;
    private boolean showRoles = true;
    private boolean showFunctions = true;
    private boolean showQueryOptions = true;
    private boolean showDbInCollectionTabs;
    private boolean queryBuilderShown;
    private boolean collectionInTabTitle = true;
    private boolean readLockEnabled;
    private long notificationDuration = 5000;
    private int maxParallelOperations = 4;
    private int connectionCount;
    private int collectionTabsCreated;
    private String sortKeyName;
    private int sortDirection = 1;
    private String deploymentId;
    /**
     * Keyed by JdbcDriver.name(), so renaming a driver constant loses the path saved for it.
     */
    private Map<String, String> jdbcDriverPaths = new LinkedHashMap<>();
    private String httpProxy;
    private boolean savePasswords = true;
    private String mongoToolsPath;
    private String lastVersion;
    /**
     * Null until setAppInfo runs, so shouldShowFeatures is true on a fresh settings file.
     */
    private String featuresVersion;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public static AppSettings instance() {
        return instance;
    }

    public static AppSettings getCurrent() {
        return instance;
    }

    public static AppSettings getSettings() {
        return instance;
    }

    /**
     * Reads settings.xml from the home folder; without one the defaults stay and this counts as
     * the first launch.
     */
    public static void load() {
        // Starts from the field defaults, so any setting missing from the file keeps its default;
        // XStream fills only the elements present.
        AppSettings settings = new AppSettings();
        Path file = AppPaths.resolveFile(FILE_NAME);
        // A missing file and an unresolvable path both count as the first launch.
        settings.firstLaunch = file == null || !Files.exists(file);
        if (!settings.firstLaunch) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Fills the existing object rather than creating one, so the transient fields keep
                // the values they were initialised with.
                xstream().fromXML(reader, settings);
            } catch (Exception e) {
                // A read or parse failure is only logged, and the object is still installed as the
                // instance below.
                Logger.error(e, "Unable to read the settings, the defaults are used");
            }
        }
        // Carrying the list over keeps listeners registered before load notified on later saves.
        settings.listeners = instance.listeners;
        instance = settings;
    }

    /**
     * Writes the settings and tells the listeners the names of the settings changed since the
     * last save.
     */
    public void save() {
        // Changes made through KeyBindings pass through no setter, so they are compared with the
        // stored map here. When they differ, they are copied and marked before the file is
        // written, which puts them in this save and in the names sent out.
        if (keyBindings != null && !Objects.equals(shortcutManager, keyBindings.exportBindings())) {
            shortcutManager = new LinkedHashMap<>(keyBindings.exportBindings());
            mark("shortcutManager");
        }
        // A null path skips writing, but the listeners are still notified below.
        Path file = AppPaths.resolveFile(FILE_NAME);
        if (file != null) {
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                xstream().toXML(this, writer);
            } catch (IOException e) {
                // Write errors are only logged; changed is still cleared and the listeners are
                // told, even though the file was not updated.
                Logger.error(e, "Unable to save the settings");
            }
        }
        // Copied before clearing, so listeners get an unmodifiable set that later marks cannot
        // alter; a mark made inside a listener goes to the next save.
        Set<String> names = Set.copyOf(changed);
        changed.clear();
        // When nothing was marked since the last save, no listener is called.
        if (!names.isEmpty()) {
            listeners.forEach(l -> l.changed(names));
        }
    }

    /**
     * A new XStream for each load and save. The wildcards allow types from the t3, app and mongo
     * packages and their subpackages to be read, and the alias names the root element settings.
     */
    private static XStream xstream() {
        XStream xstream = new XStream();
        xstream.allowTypesByWildcard(new String[]{"t3.**", "app.**", "mongo.**"});
        xstream.alias("settings", AppSettings.class);
        return xstream;
    }

    /**
     * Only records the name; nothing is written until save, and a restart before then loses the
     * change.
     */
    private void mark(String name) {
        changed.add(name);
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void addChangeListener(ChangeListener listener) {
        addListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        removeListener(listener);
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean isFirstStart() {
        return firstLaunch;
    }

    /**
     * Records the version that runs now.
     */
    public void applyAppInfo(VersionInfo appInfo) {
        // Leaves featuresVersion untouched, so the features still count as unseen for this
        // version.
        lastVersion = appInfo.getVersionNumber();
        mark("lastVersion");
    }

    /**
     * Records that the features of this version have been shown.
     */
    public void setAppInfo(VersionInfo appInfo) {
        // Marks both lastVersion and featuresVersion, so listeners see both names after the next
        // save.
        applyAppInfo(appInfo);
        featuresVersion = appInfo.getVersionNumber();
        mark("featuresVersion");
    }

    /**
     * True until the features of the running version have been shown once.
     */
    public boolean shouldShowFeatures() {
        // Compares with the version reported by InsertionMode rather than with lastVersion, so it
        // stays true until setAppInfo stores that same version number.
        return !Objects.equals(featuresVersion, InsertionMode.getVersionInfo().getVersionNumber());
    }

    public KeyBindings getKeyBindings() {
        // Built on the first call from the saved shortcuts; later calls return the same object,
        // whose changes reach the file only through save.
        if (keyBindings == null) {
            keyBindings = new KeyBindings();
            if (shortcutManager != null) {
                keyBindings.loadBindings(shortcutManager);
            }
        }
        return keyBindings;
    }

    public Theme2 getTheme() {
        return theme;
    }

    public void setTheme(Theme2 theme) {
        this.theme = theme;
        mark("theme");
    }

    public OpenMode getDefaultOpenMode() {
        return defaultOpenMode;
    }

    public DocsViewMode getDefaultView() {
        return defaultView;
    }

    public void setDefaultView(DocsViewMode defaultView) {
        this.defaultView = defaultView;
        mark("defaultView");
    }

    public DocsViewMode getDocsLayout() {
        return defaultView;
    }

    public String getDocsSort() {
        return docsSort;
    }

    public String getDocsFilter() {
        return docsFilter;
    }

    public ValueDisplayMode getDocumentSettings() {
        return valueDisplayMode;
    }

    public ValueDisplayMode getDisplaySettings() {
        return valueDisplayMode;
    }

    public ViewOptions getViewOptions() {
        // Builds a new ViewOptions from the current values on each call, so options handed out
        // earlier do not follow later changes.
        return new ViewOptions(batchSize, valueDisplayMode, showDetails);
    }

    public UuidEncoding getUuidEncoding() {
        return uuidEncoding;
    }

    public void setUuidEncoding(UuidEncoding uuidEncoding) {
        this.uuidEncoding = uuidEncoding;
        mark("uuidEncoding");
    }

    public GridFsSortOrder getGridFsSortOrder() {
        return gridFsSortOrder;
    }

    /**
     * Returned live; changes made through it are written at the next save without being marked.
     */
    public FormatSettings getFormatSettings() {
        return formatSettings;
    }

    public StateStore getStateStore() {
        return stateStore;
    }

    /**
     * The notices the user has dismissed, by type name.
     */
    public Set<String> getHistory() {
        return history;
    }

    public void remove(SettingsEntry entry) {
        // Marks only when the entry was in the list. SettingsEntry does not override equals, so
        // only the very same object is removed.
        if (entries.remove(entry)) {
            mark("entries");
        }
    }

    public List<Integer> getSlotColors() {
        return slotColors;
    }

    public void setSlotColors(List<Integer> slotColors) {
        // Copies the argument, so later changes to the caller's list do not reach the settings.
        this.slotColors = new ArrayList<>(slotColors);
        mark("slotColors");
    }

    public List<FieldType> getSlotTypes() {
        return slotTypes;
    }

    public void setSlotTypes(List<FieldType> slotTypes) {
        this.slotTypes = new ArrayList<>(slotTypes);
        mark("slotTypes");
    }

    public ShellVersion getShellVersion() {
        return shellVersion;
    }

    public void setShellVersion(ShellVersion shellVersion) {
        this.shellVersion = shellVersion;
        mark("shellVersion");
    }

    public ShellSource getShellSource() {
        return MongoShells.fromPath(shellSource, shellSourceModern);
    }

    /**
     * modern tells whether the source is kept in its prefixed form rather than as a plain path.
     */
    public void setShellSource(ShellSource source, boolean modern) {
        // A null source stores null; any other source is stored as its serialize text, for example
        // a CustomSource of /opt/mongosh becomes custom:/opt/mongosh.
        this.shellSource = source == null ? null : source.serialize();
        this.shellSourceModern = modern;
        mark("shellSource");
    }

    public boolean isMongorcUsed() {
        return mongorcUsed;
    }

    public void setMongorcUsed(boolean mongorcUsed) {
        this.mongorcUsed = mongorcUsed;
        mark("mongorcUsed");
    }

    public String getMongorcPath() {
        return mongorcPath;
    }

    public void setMongorcPath(String mongorcPath) {
        this.mongorcPath = mongorcPath;
        mark("mongorcPath");
    }

    public boolean quickstartEnabled() {
        return quickstartEnabled;
    }

    public boolean isQuickstartEnabled() {
        return quickstartEnabled;
    }

    public void setQuickstartEnabled(boolean enabled) {
        quickstartEnabled = enabled;
        mark("quickstartEnabled");
    }

    public boolean quickstartOnStartup() {
        return quickstartOnStartup;
    }

    public void setQuickstartOnStartup(boolean onStartup) {
        quickstartOnStartup = onStartup;
        mark("quickstartOnStartup");
    }

    public boolean isQuickstartTabEnabled() {
        return quickstartOnStartup;
    }

    /**
     * Sets the same flag as setQuickstartOnStartup and marks it under quickstartOnStartup, as does
     * setQuickstartPageEnabled.
     */
    public void setQuickstartTabEnabled(boolean enabled) {
        setQuickstartOnStartup(enabled);
    }

    public void setQuickstartPageEnabled(boolean enabled) {
        setQuickstartOnStartup(enabled);
    }

    public boolean showWhatsNew() {
        return whatsNew;
    }

    public boolean isWhatsNewTabEnabled() {
        return whatsNew;
    }

    public void setWhatsNew(boolean whatsNew) {
        this.whatsNew = whatsNew;
        mark("whatsNew");
    }

    public void setWhatsNewTabEnabled(boolean enabled) {
        setWhatsNew(enabled);
    }

    public boolean isConnectionManagerEnabled() {
        return connectionManagerEnabled;
    }

    public void setConnectionManagerEnabled(boolean enabled) {
        connectionManagerEnabled = enabled;
        mark("connectionManagerEnabled");
    }

    public boolean isStateRestorationEnabled() {
        return stateRestorationEnabled;
    }

    public void setStateRestorationEnabled(boolean enabled) {
        stateRestorationEnabled = enabled;
        mark("stateRestorationEnabled");
    }

    public boolean checkForUpdates() {
        return checkForUpdates;
    }

    public void setCheckForUpdates(boolean check) {
        checkForUpdates = check;
        mark("checkForUpdates");
    }

    public boolean notifyAboutUpdates() {
        return notifyAboutUpdates;
    }

    public void setNotifyAboutUpdates(boolean notify) {
        notifyAboutUpdates = notify;
        mark("notifyAboutUpdates");
    }

    public boolean autoDownloadUpdates() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
        mark("autoDownload");
    }

    public boolean telemetryEnabled() {
        return telemetryEnabled;
    }

    public void setTelemetryEnabled(boolean enabled) {
        telemetryEnabled = enabled;
        mark("telemetryEnabled");
    }

    public boolean isTutorialHidden() {
        return tutorialHidden;
    }

    public void setTutorialHidden(boolean hidden) {
        tutorialHidden = hidden;
        mark("tutorialHidden");
    }

    /**
     * False only the first time it is asked, so the migration tutorial opens by itself once.
     */
    public boolean isTutorialSeen() {
        // Merely reading the flag sets and marks it. The change reaches the file only at the next
        // save, so a restart before save shows the tutorial again.
        boolean seen = tutorialSeen;
        tutorialSeen = true;
        mark("tutorialSeen");
        return seen;
    }

    /**
     * False only the first time it is asked, so the data masking tutorial opens by itself once.
     */
    public boolean wasTutorialShown() {
        // Works like isTutorialSeen on its own flag, so the two tutorials are tracked separately.
        boolean shown = tutorialShown;
        tutorialShown = true;
        mark("tutorialShown");
        return shown;
    }

    public boolean isDataMaskingTutorialHidden() {
        return dataMaskingTutorialHidden;
    }

    public void setDataMaskingTutorialHidden(boolean hidden) {
        dataMaskingTutorialHidden = hidden;
        mark("dataMaskingTutorialHidden");
    }

    public boolean isShowUsers() {
        return showUsers;
    }

    public void setShowUsers(boolean show) {
        showUsers = show;
        mark("showUsers");
    }

    public boolean isShowRoles() {
        return showRoles;
    }

    public void setShowRoles(boolean show) {
        showRoles = show;
        mark("showRoles");
    }

    public boolean isShowFunctions() {
        return showFunctions;
    }

    public void setShowFunctions(boolean show) {
        showFunctions = show;
        mark("showFunctions");
    }

    public boolean isShowQueryOptions() {
        return showQueryOptions;
    }

    public void setShowQueryOptions(boolean show) {
        showQueryOptions = show;
        mark("showQueryOptions");
    }

    public boolean isShowDbInTabs() {
        return showDbInCollectionTabs;
    }

    public void setShowDbInTabs(boolean show) {
        showDbInCollectionTabs = show;
        // The name marked is the field name showDbInCollectionTabs, not the method name, and
        // listeners must match on that.
        mark("showDbInCollectionTabs");
    }

    /** Another name of {@link #isShowQueryOptions()}. */
    public boolean isQueryBuilderShown() {
        return isShowQueryOptions();
    }

    public boolean isCollectionInTabTitle() {
        return collectionInTabTitle;
    }

    public boolean isReadLockEnabled() {
        return readLockEnabled;
    }

    public long getNotificationDuration() {
        return notificationDuration;
    }

    public void setNotificationDuration(long duration) {
        notificationDuration = duration;
        mark("notificationDuration");
    }

    public int maxParallelOperations() {
        return maxParallelOperations;
    }

    public void setMaxParallelOperations(int max) {
        maxParallelOperations = max;
        mark("maxParallelOperations");
    }

    public int getConnectionCount() {
        return connectionCount;
    }

    public void setConnectionCount(int count) {
        connectionCount = count;
        mark("connectionCount");
    }

    /**
     * Counts the collection tabs opened so far.
     */
    public void onCollectionTabCreated() {
        // Marks on every call, so each save after a tab opens notifies the listeners.
        collectionTabsCreated++;
        mark("collectionTabsCreated");
    }

    public String getSortKeyName() {
        return sortKeyName;
    }

    public void setSortKeyName(String sortKeyName) {
        this.sortKeyName = sortKeyName;
        mark("sortKeyName");
    }

    public int getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(int sortDirection) {
        this.sortDirection = sortDirection;
        mark("sortDirection");
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
        mark("deploymentId");
    }

    /**
     * The driver file chosen for the JDBC driver, or null.
     */
    public String getJdbcDriverPath(JdbcDriver driver) {
        // Gives null both for a driver never set and for one set to a null path.
        return jdbcDriverPaths.get(driver.name());
    }

    public void setJdbcDriverPath(JdbcDriver driver, String path) {
        // A null path is stored as an entry as well, so the driver's key stays in the map.
        jdbcDriverPaths.put(driver.name(), path);
        mark("jdbcDriverPaths");
    }

    /**
     * The proxy for web requests as "host:port", or null for none.
     */
    public String getHttpProxy() {
        return httpProxy;
    }

    public void setHttpProxy(String httpProxy) {
        this.httpProxy = httpProxy;
        mark("httpProxy");
    }

    public boolean isSavePasswords() {
        return savePasswords;
    }

    public void setSavePasswords(boolean savePasswords) {
        this.savePasswords = savePasswords;
        mark("savePasswords");
    }

    /**
     * The folder of the MongoDB tools (mongodump, mongorestore), or null to look them up on the
     * PATH.
     */
    public String getMongoToolsPath() {
        return mongoToolsPath;
    }

    public void setMongoToolsPath(String mongoToolsPath) {
        this.mongoToolsPath = mongoToolsPath;
        mark("mongoToolsPath");
    }
}
