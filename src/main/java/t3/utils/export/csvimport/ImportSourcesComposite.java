/*
 * Builds and checks the tree of databases and collections that a BsonFolderImportTab offers for
 * import. reload asks the tab to rescan the chosen path through validateFolder, reads the tab's
 * dumpFiles, and groups them into ImportDatabase nodes with ImportCollection children. When it
 * preserves data, it re-checks and renames nodes from the format options of the tab's current
 * units. The query methods read the shared nodes list, which the tab turns into ImportUnit
 * objects. validationError vets that selection before a task is run.
 */
package t3.utils.export.csvimport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import mongo.utils.ImportScope;
import mongo.utils.NameValidator;
import mongo.utils.Platform;
import t3.utils.export.DumpFile;
import t3.utils.export.ImportSourceRef;
import t3.utils.export.formatoptions.FormatOptionsItem;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

/**
 * Implements a nested section within the {@link BsonFolderImportTab} that implements a way to select actual
 * sources for import.
 */
class ImportSourcesComposite extends Composite {

    /**
     * Constructs a new {@link ImportSourcesComposite} instance
     *
     * @param parent The parent Composite
     */
    ImportSourcesComposite(final BsonFolderImportTab tab, final Composite parent) {
        super(parent, SWT.NULL);

        this.tab = tab;

        // One column with zero spacing and margins, so the single tree control fills the whole
        // panel.
        this.setLayout(GridLayoutBuilder.create()
                .columns(1)
                .spacing(0, 0)
                .margins(0, 0, 0 ,0)
                .build());

        this.createContent(this);
    }

    /**
     * Method that can be used to inspect the state of the top-level database display objects
     *
     * @return True if top-level databases and all their children are in original name, and checked
     */
    boolean allNodesChecked() {
        // Each database and each of its direct children must be fully TRUE and keep its original
        // name. A single unchecked or renamed node gives false. An empty nodes list gives true,
        // because allMatch holds on an empty stream.
        return this.nodes.stream()
            .flatMap(n -> Stream.concat(Stream.of(n), n.getChildren().stream()))
            .allMatch(n -> n.getKind().equals(ImportScope.TRUE) && n.isNameOriginal());
    }

    /**
     * Method that implements a stream of the children of all top-level database display objects
     *
     * @return Stream of ImportCollection objects containing all sub-objects not marked as "False"
     */
    Stream<ImportCollection> selectedCollections() {
        // Only FALSE is filtered out, so partially checked (MIDDLE) collections count as selected
        // too. Every child is cast to ImportCollection, so any other child type would fail here.
        return this.nodes.stream()
            .flatMap(d -> d.getChildren().stream().map(ImportCollection.class::cast))
            .filter(s -> !s.getKind().equals(ImportScope.FALSE));
    }

    Stream<ImportDatabase> checkedDatabases() {
        // A database qualifies only when it is fully checked and neither it nor its children are
        // renamed, so it can be restored whole under its dump names.
        return this.nodes.stream()
            .filter(d -> d.getKind().equals(ImportScope.TRUE))
            .filter(ImportNode::isNameOriginal)
            .filter(ImportNode::areChildrenOriginal);
    }

    /**
     * Method that implements a stream of the all "top-level" nodes that should be part of an import
     *
     * @return Stream holding all names/nodes (as ImportNode instances) that should be "touched" during import
     */
    Stream<ImportNode> exportNodes() {
        // Collected into a list first because it is streamed and also searched with contains
        // below. Collections whose parent is already a whole database are dropped so they are not
        // imported twice. For example, with db A fully checked and only b1 checked in db B, the
        // result is A then b1.
        final List<ImportDatabase> selectedDatabases = this.checkedDatabases().collect(Collectors.toList());

        return Stream.concat(
            selectedDatabases.stream(),
                                    this.selectedCollections()
                                        .filter(c -> !selectedDatabases.contains(c.getParent())));
    }

    boolean hasSelectedCollection() {
        return this.selectedCollections().findFirst().isPresent();
    }

    /**
     * Performs validation for the selections made in this Composite
     *
     * @return An error string (if invalid) or the empty string (if valid)
     */
    public String validationError() {
        // Checked first, so an empty selection reports only this message, and the name checks
        // below never run on it.
        if (!this.hasSelectedCollection()) {
            return "At least one collection must be included into the import";
        }

        // Only renamed databases that take part in the import are validated, since names kept as
        // found come straight from the dump's file scan.
        final List<String> invalidDatabaseNames = this.nodes.stream()
            .filter(d -> !d.getKind().equals(ImportScope.FALSE))
            .filter(d -> !d.isNameOriginal())
            .map(ImportDatabase::getName)
            .filter(dn -> !NameValidator.validateDatabaseName(dn).isEmpty())
            .collect(Collectors.toList());

        // More than one bad name gives a joined list; exactly one gives a singular message.
        if (invalidDatabaseNames.size() > 1) {
            return "The following database names are invalid: " + String.join(", ", invalidDatabaseNames);
        } else if (invalidDatabaseNames.size() == 1) {
            return "Database name " + invalidDatabaseNames.get(0) + " is invalid";
        }

        final List<String> invalidCollectionNames = this.selectedCollections()
                .filter(ic -> !ic.isNameOriginal())
                .filter(ic -> !NameValidator.validateCollectionName(ic.getName()).isEmpty())
                .map(ImportCollection::toString)
                .collect(Collectors.toList());

        if (invalidCollectionNames.size() > 1) {
            return "The following collection names are invalid: " + String.join(", ", invalidCollectionNames);
        } else if (invalidCollectionNames.size() == 1) {
            return "Collection name " + invalidCollectionNames.get(0) + " is invalid";
        }

        // Checked last; an empty Optional maps to "", which callers treat as valid.
        return this.findDuplicates(this.selectedCollections().map(ImportNode::toInfo))
                .orElse("");
    }

    /**
     * Tracks each target database and collection pair. The second and later sightings of a pair
     * are each written as a tab-indented "db.collection" line. For example, three collections
     * renamed to x.y give "Duplicate target(s):\n\tx.y\n\tx.y\n". Only included refs of kind TRUE
     * are compared.
     */
    private Optional<String> findDuplicates(final Stream<ImportSourceRef> sourceRefStream) {
        final Set<Pair<String, String>> seen = new HashSet<>();
        final StringBuilder buffer = new StringBuilder();

        sourceRefStream
                .filter(ImportSourceRef::isIncluded)
                .filter(r -> r.getKind() == ImportScope.TRUE)
                .forEach(source -> {
                    final Pair<String, String> combination = new Pair<>(source.getDatabaseName(), source.getCollectionName());
                    if (seen.contains(combination)) {
                        buffer.append("\t")
                                .append(combination.getFirst()).append(".").append(combination.getSecond())
                                .append("\n");
                    } else {
                        seen.add(combination);
                    }
                });

        if (buffer.length() > 0) {
            return Optional.of("Duplicate target(s):\n" + buffer.toString());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Creates the content of this composite, i.e. the {@link #treeViewer}
     *
     * @param parent The parent composite
     */
    protected void createContent(final Composite parent) {
        this.buildTree(parent);
    }

    /**
     * This method will build the tree control that displays the source database(s) and collection(s)
     * that can be selected for import.
     *
     * @param parent The parent composite on which the tree should be built
     */
    void buildTree(final Composite parent) {
        this.treeViewer = ImportTreeViewer.create(parent, this.nodes);
        this.treeViewer.setLayoutData(GridDataBuilder.create()
            .grab(true, true)
            .build());
        // In SWT text "&&" shows a literal ampersand, while a single "&" marks a mnemonic; on
        // Windows with a dark theme the single form is used.
        this.treeViewer.setTitle("Available Databases " +
                (Platform.isWindows() && ThemeManager.CURRENT.isDarkTheme() ? "&" : "&&") + " Collections");
        // Any check or rename in the tree makes the tab refresh its actions, so start and save
        // controls follow the selection.
        this.treeViewer.setOnChange(n -> this.tab.refreshActions());
    }

    public void reloadSources(final boolean preserveData) {
        // Reads the tab's selectedPath, so callers must update that field first; setSourceFolder
        // does this before calling here.
        this.reload(this.tab.selectedPath, preserveData);
    }

    protected void reload(final String path, final boolean preserveData) {
        // Recorded before the clear, so the tree roots are set up only on the load that starts
        // from an empty list.
        final boolean processingFirst = this.nodes.isEmpty();
        this.nodes.clear();

        // Refills tab.dumpFiles; its error text is not looked at here, and the tree is built from
        // whatever dumpFiles holds afterward.
        this.tab.validateFolder(path);
        final List<DumpFile> sourceRefs = this.tab.dumpFiles
            .stream()
            .filter(ImportSourceRef::isIncluded)
            .collect(Collectors.toList());

        // Pairs of database name and path are deduplicated in first-seen order. If one database
        // name shows up with two different paths, the later put replaces the node but keeps the
        // key's first position.
        final Map<String, ImportDatabase> dbMap = new LinkedHashMap<>();
        sourceRefs.stream()
            .map(s -> new Pair<>(s.getDatabaseName(), s.getPath()))
            .collect(Collectors.toCollection(LinkedHashSet::new))  // de dup
            .forEach(p -> dbMap.put(
                    p.getFirst(),
                    new ImportDatabase(
                            p.getFirst(),
                            preserveData ? ImportScope.FALSE : ImportScope.TRUE,
                            p.getSecond()
                    )
            ));

        sourceRefs.forEach(r -> new ImportCollection(
            r.getCollectionName(),
            dbMap.get(r.getDatabaseName()),
            r.getFile(),
            preserveData ? ImportScope.FALSE : ImportScope.TRUE
        ));

        if (preserveData) {
            final Map<String, FormatOptionsItem> options = this.tab.collectFormatOptions();

            for (final ImportDatabase db : dbMap.values()) {
                int counter = 0;
                final List<ImportCollection> children = (List) db.getChildren();

                for (final ImportCollection coll : children) {
                    // Looked up by the original database and collection names joined with a dot.
                    // Each match is removed, so whatever is left afterward is a saved entry with
                    // no matching source.
                    final FormatOptionsItem oItem = options.remove(db.getOriginalName() + "." + coll.getOriginalName());
                    if (oItem != null) {
                        counter++;

                        coll.setKind(ImportScope.TRUE);
                        // Restores the target names saved with the unit, which may differ from the
                        // dump's names.
                        coll.setName(oItem.getCollectionName());

                        if (!oItem.getDatabaseName().equals(db.getName())) {
                            db.setName(oItem.getDatabaseName());
                        }
                    }
                }

                // For example, if 2 of 3 children matched, the database becomes MIDDLE. A database
                // with no children has counter 0 equal to size 0, so it becomes TRUE.
                if (counter == children.size()) {
                    db.setKind(ImportScope.TRUE);
                } else if (counter > 0) {
                    db.setKind(ImportScope.MIDDLE);
                } else {
                    db.setKind(ImportScope.FALSE);
                }
            }

            if (!options.isEmpty()) {
                final StringBuilder sb = new StringBuilder();
                sb.append("The following previously selected collections can no longer be found in the ");
                sb.append("specified BSON dump folder. They will not be part of the import when it is run:\n");

                for (final FormatOptionsItem e : options.values()) {
                    sb.append('\n');
                    sb.append(e.toString());
                }

                // The warning is deferred until the current event finishes, and it is skipped if
                // the panel or its shell was disposed in the meantime.
                this.getDisplay().asyncExec(() -> {
                    if (!this.isDisposed() && !this.getShell().isDisposed()) {
                        Dialogs.showWarning(this.getShell(), "Missing Collections", sb.toString());
                    }
                });
            }
        }

        // Nodes are added only after their kinds and names are final, so the viewer's first view
        // of them is already complete.
        this.nodes.addAll(dbMap.values());
        if (processingFirst) {
            this.treeViewer.initializeRoots();
        }

        this.treeViewer.refresh();
        this.treeViewer.expandAll();
    }

    /** Holds the actual base tree node instances */
    final List<ImportDatabase> nodes = new ArrayList<>();
    ImportTreeViewer treeViewer;
    /**
     * The owning tab, whose selectedPath, dumpFiles and collectFormatOptions drive reload.
     */
    final BsonFolderImportTab tab;
}
