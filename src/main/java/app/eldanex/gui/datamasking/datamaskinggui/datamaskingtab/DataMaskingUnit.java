/*
 * Models one masking step: a source namespace, a target namespace, a FieldNode mapping, and
 * whether the step is included when its job runs. Every change calls notifyObservers, and the
 * owning job is registered as an observer at construction, so edits reach the job; the unit in
 * turn observes its mapping, so changes there are passed up as well. toMap and fromMap convert to
 * and from the versioned map that DataMaskingJob stores under dmUnits.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.observer.Observable;
import t3.eldanex.gui.observer.Observer;
import mongo.utils.NameValidator;
import mongo.utils.PluralText;
import app.utils.connman.Connection;

public class DataMaskingUnit implements Observer, Observable {
    /**
     * A stable identity saved as _id, which version 2 maps keep across toMap and fromMap.
     */
    private UUID id;
    private final DataMaskingJob job;
    private Namespace source;
    private Namespace target;
    private FieldNode mapping;
    private boolean includedInJob;

    private final List<Observer> observers = new ArrayList<>();

    private DataMaskingUnit(DataMaskingJob job) {
        this.job = job;
        this.includedInJob = true;
        // The job is registered before the first notification, so it hears about the unit even
        // before the unit is in the job's list.
        this.addObserver(this.job);
        this.notifyObservers();
        // The id is generated after that first notification, so observers see the unit with a null
        // id at that point.
        generateId();
    }

    private DataMaskingUnit(DataMaskingJob job, String database, String collection) {
        this(job);
        this.setSource(new Namespace(database, collection));
        // The target defaults to the same database with _masked appended: shop.orders gives
        // shop.orders_masked.
        this.setTarget(new Namespace(database, collection + "_masked"));
    }

    public static DataMaskingUnit create(DataMaskingJob job, String database, String collection) {
        return new DataMaskingUnit(job, database, collection);
    }

    public void setSource(Namespace source) {
        this.source = source;
        this.notifyObservers();
    }

    public void setTarget(Namespace target) {
        this.target = target;
        this.notifyObservers();
    }

    public Namespace getSource() {
        return source;
    }

    public Namespace getTarget() {
        return target;
    }

    public FieldNode getMapping() {
        return mapping;
    }

    public void setMapping(FieldNode mapping) {
        // remove reference to this unit if necessary
        if(this.mapping != null) {
            // Dropping the old registration keeps a replaced mapping from updating this unit.
            this.mapping.removeObserver(this);
        }

        // mapping must be non-null, because it is registered as an observer right after this.
        this.mapping = mapping;

        // add observer to the mapping so we can update our own mapping reference when it changes
        this.mapping.addObserver(this);

        this.notifyObservers();
    }

    public boolean isIncludedInJob() {
        return includedInJob;
    }

    public void setIncludedInJob(boolean includedInJob) {
        this.includedInJob = includedInJob;
        this.notifyObservers();
    }

    public DataMaskingJob getJob() {
        return job;
    }

    /**
     * Settings a newly added field starts from.
     */
    public MaskingConfig getDefaultConfig() {
        // A new config on each call, so callers can change it without affecting anyone else.
        return new MaskingConfig();
    }

    /**
     * Collects all issues; source and target must be set, because they are dereferenced even when
     * the mapping is missing.
     */
    public List<ValidationIssue> validate(Connection connection) {
        List<ValidationIssue> issues = new ArrayList<>();

        if (mapping == null) {
            issues.add(new ValidationIssue("No root configuration found", "No root configuration found. Every data masking unit must have a root configuration"));
        }

        List<String> invalidSrcDatabase = NameValidator.validateDatabaseName(source.getDatabase());

        for(String error : invalidSrcDatabase) {
            issues.add(new ValidationIssue("Invalid MongoDB database name", error));
        }

        List<String> invalidSrcCollection = NameValidator.validateCollectionName(source.getCollection());

        for(String error : invalidSrcCollection) {
            issues.add(new ValidationIssue("Invalid MongoDB source collection name", error));
        }

        // The length check depends on the connection and returns an optional message.
        NameValidator.checkNamespaceLength(connection, source.getDatabase(), source.getCollection())
                .ifPresent(error -> issues.add(new ValidationIssue("Invalid collection name", (String) error)));

        // The target database is checked only for being blank.
        if (PluralText.isBlank(target.getDatabase())) {
            issues.add(new ValidationIssue("No target database name specified", "No MongoDB database target has been specified for the data masking unit"));
        }

        List<String> invalidTrgDatabase = NameValidator.validateCollectionName(target.getCollection());

        for(String error : invalidTrgDatabase) {
            issues.add(new ValidationIssue("Invalid MongoDB target collection name", error));
        }


        return issues;
    }

    public boolean isSameNamespace() {
        return source.getCollection().equals(target.getCollection()) &&
                source.getDatabase().equals(target.getDatabase());
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("version", 2);
        map.put("isIncludedInJob", this.includedInJob);
        map.put("sourceDatabase", this.source.getDatabase());
        map.put("sourceCollection", this.source.getCollection());
        map.put("targetDatabase", this.target.getDatabase());
        map.put("targetCollection", this.target.getCollection());

        // mongoDMMapping is left out when there is no mapping, and fromMap then leaves the mapping
        // null.
        if(this.mapping != null) {
            map.put("mongoDMMapping", this.mapping.toMap());
        }

        map.put("_id", id.toString());
        return map;
    }

    /**
     * Units from a version above 2 throw UnsupportedOperationException, which
     * DataMaskingJob.fromMap catches.
     */
    public static DataMaskingUnit fromMap(DataMaskingJob job, Map map) {
        int version = (int) map.get("version");
        if(version <= 2) {
            // The constructor already registers the job and generates an id.
            DataMaskingUnit unit = new DataMaskingUnit(job);
            if (version < 2) {
                unit.generateId();
            }

            Boolean isIncludedInJob = (Boolean) map.get("isIncludedInJob");
            // A missing flag keeps the default of true.
            if(isIncludedInJob != null) {
                unit.includedInJob = isIncludedInJob;
            }

            // Going through the setters notifies the job once for each of them.
            unit.setSource(new Namespace((String)map.get("sourceDatabase"), (String)map.get("sourceCollection")));
            unit.setTarget(new Namespace((String)map.get("targetDatabase"), (String)map.get("targetCollection")));

            Map fieldNodeMap = (Map) map.get("mongoDMMapping");
            if(fieldNodeMap != null) {
                try {
                    // Assigned directly rather than through setMapping, so no notification is
                    // sent; a failure is logged and leaves the mapping null, which validate later
                    // reports.
                    unit.mapping = FieldNode.fromMap(fieldNodeMap);
                    unit.mapping.addObserver(unit);
                } catch (Exception ex) {
                    Logger.error("Failed to deserialize 'mongoDMMapping': ", ex);
                }
            }

            if (version >= 2) {
                try {
                    // A missing or malformed _id is replaced by a fresh id instead of failing the
                    // load.
                    unit.id = UUID.fromString((String) map.get("_id"));
                } catch (Exception e) {
                    Logger.error(e, "Could not retrieve _id of the unit, generating a new one");
                    unit.generateId();
                }
            }


            return unit;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void update(Object o) {
        // A FieldNode other than the current mapping replaces it through setMapping, which moves
        // the observer registration; in that case observers get setMapping's notification plus the
        // one below.
        if(o instanceof FieldNode && o != this.mapping) {
            // This will automatically add/remove references as necessary
            this.setMapping((FieldNode) o);
        }

        // Every update is passed on, so changes inside the mapping reach the job.
        this.notifyObservers();
    }

    @Override
    public void addObserver(Observer observer) {
        Objects.requireNonNull(observer, "Cannot add observer: observer is null");
        this.observers.add(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        Objects.requireNonNull(observer, "Cannot remove observer: observer is null");
        this.observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        for (Observer o : this.observers) {
            o.update(this);
        }
    }

    public UUID getId() { return id; }

    private void generateId() {
        this.id = UUID.randomUUID();
    }
}
