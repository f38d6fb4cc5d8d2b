/*
 * Maps each UI action to its list of keyboard shortcuts, pairing a fixed table of defaults built
 * once per platform with per-instance user overrides. Lookups go through bindingsFor, which
 * returns an action's override list when one exists and otherwise its default list, so every
 * query, add and remove method works on the same merged view. An override is stored only when a
 * change is made. Overrides can be exported to a plain map of action names to integer accelerators
 * and loaded back from one. Equality and hashing consider only the overrides, because all
 * instances share the same defaults.
 */
package t3.utils.help;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.pmw.tinylog.Logger;

import mongo.utils.Platform;

/**
 * Responsible for managing UI key bindings
 */
public class KeyBindings {

    /**
     * Written only inside the static block below, which the JVM runs once before the class is
     * used, so later reads see the complete table. It is shared by every instance and holds one
     * list per action.
     */
    private static final Map<UiAction, List<KeyCombination>> defaultBindings = new HashMap<>();

    static {
        // main menu file operations
        defaultBindings.put(UiAction.MAIN_MENU_FILE_CONNECT,
                List.of(KeyCombination.of(SWT.MOD1, 'N')));
        // MOD1 is SWT's primary modifier, Command on macOS and Ctrl elsewhere, so one entry covers
        // every platform.
        defaultBindings.put(UiAction.MAIN_MENU_FILE_OPEN_INTELLISHELL,
                List.of(KeyCombination.of(SWT.MOD1, 'L')));
        // Modifier masks combine with bitwise OR; MOD1 | MOD2 is the primary modifier plus Shift,
        // here the Shift variant of the MOD1+L entry above.
        defaultBindings.put(UiAction.MAIN_MENU_FILE_OPEN_SQL,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'L')));
        defaultBindings.put(UiAction.MAIN_MENU_FILE_OPEN_TASKS,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'T')));
        defaultBindings.put(UiAction.MAIN_MENU_FILE_OPEN_FILE,
                List.of(KeyCombination.of(SWT.MOD1, 'O')));
        defaultBindings.put(UiAction.MAIN_MENU_FILE_SAVE_FILE,
                List.of(KeyCombination.of(SWT.MOD1, 'S')));
        defaultBindings.put(UiAction.MAIN_MENU_FILE_SAVE_FILE_AS,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'S')));
        // Platform checks run once while the class loads, so the chosen default is fixed for the
        // process: Alt+X on Windows, MOD1+Q on any other platform.
        if (Platform.isWindows()) {
            defaultBindings.put(UiAction.MAIN_MENU_FILE_EXIT,
                    List.of(KeyCombination.of(SWT.ALT, 'X')));
        } else {
            defaultBindings.put(UiAction.MAIN_MENU_FILE_EXIT,
                    List.of(KeyCombination.of(SWT.MOD1, 'Q')));
        }

        // main menu edit operations
        defaultBindings.put(UiAction.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT,
                List.of(KeyCombination.of(SWT.MOD1, 'C')));
        // The copy variants differ only in the modifiers on C: plain MOD1 above, then Alt+Shift,
        // MOD1+Alt, MOD1+Alt+Shift and MOD1+Shift.
        defaultBindings.put(UiAction.MAIN_MENU_EDIT_COPY_VALUE,
                List.of(KeyCombination.of(SWT.ALT | SWT.MOD2, 'C')));
        defaultBindings.put(UiAction.MAIN_MENU_EDIT_COPY_FIELD,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.ALT, 'C')));
        defaultBindings.put(UiAction.MAIN_MENU_EDIT_COPY_PATH,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.ALT | SWT.MOD2, 'C')));
        defaultBindings.put(UiAction.MAIN_MENU_EDIT_COPY_DOCUMENT,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'C')));
        defaultBindings.put(UiAction.MAIN_MENU_EDIT_PASTE_DOCUMENTS,
                List.of(KeyCombination.of(SWT.MOD1, 'V')));
        // SWT.CTRL is the Control key on every platform, unlike MOD1, so on macOS this stays
        // Control+P rather than Command+P.
        defaultBindings.put(UiAction.MAIN_MENU_EDIT_PREFERENCES,
                List.of(KeyCombination.of(SWT.CTRL, 'P')));

        // main menu database operations
        defaultBindings.put(UiAction.MAIN_MENU_DATABASE_COPY_COLLECTIONS,
                List.of(KeyCombination.of(SWT.MOD1, 'C')));
        // Chords repeat across sections: MOD1+C, MOD1+V and Delete are each stored for several
        // actions. The map is keyed by action, so nothing here rejects a chord that is used more
        // than once.
        defaultBindings.put(UiAction.MAIN_MENU_DATABASE_PASTE_COLLECTIONS,
                List.of(KeyCombination.of(SWT.MOD1, 'V')));
        // ofKeyCode takes a bare key with no modifier mask, here Delete on its own.
        defaultBindings.put(UiAction.MAIN_MENU_DATABASE_DROP,
                List.of(KeyCombination.ofKeyCode(SWT.DEL)));

        // main menu collection operations (except collection tasks)
        defaultBindings.put(UiAction.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB,
                List.of(KeyCombination.ofKeyCode(SWT.F10)));
        defaultBindings.put(UiAction.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR,
                List.of(KeyCombination.ofKeyCode(SWT.F4)));
        defaultBindings.put(UiAction.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE,
                List.of(KeyCombination.of(SWT.MOD1, 'M')));
        defaultBindings.put(UiAction.MAIN_MENU_COLLECTION_INSERT_DOCUMENT,
                List.of(KeyCombination.of(SWT.MOD1, 'D')));
        defaultBindings.put(UiAction.MAIN_MENU_COLLECTION_UPDATE_DIALOG,
                List.of(KeyCombination.of(SWT.MOD1, 'U')));
        defaultBindings.put(UiAction.MAIN_MENU_COLLECTION_REMOVE_DIALOG,
                List.of(KeyCombination.ofKeyCode(SWT.F8)));
        defaultBindings.put(UiAction.MAIN_MENU_COLLECTION_TOGGLE_VQB,
                List.of(KeyCombination.of(SWT.MOD1, 'B')));
        defaultBindings.put(UiAction.MAIN_MENU_COLLECTION_COPY,
                List.of(KeyCombination.of(SWT.MOD1, 'C')));
        // of accepts SWT key-code constants as well as characters, so Ctrl plus the Delete key
        // code uses the same factory.
        defaultBindings.put(UiAction.MAIN_MENU_COLLECTION_CLEAR,
                List.of(KeyCombination.of(SWT.CTRL, SWT.DEL)));
        defaultBindings.put(UiAction.MAIN_MENU_COLLECTION_DROP,
                List.of(KeyCombination.ofKeyCode(SWT.DEL)));

        // main menu index operations
        defaultBindings.put(UiAction.MAIN_MENU_INDEX_COPY, List.of(KeyCombination.of(SWT.MOD1, 'C')));
        defaultBindings.put(UiAction.MAIN_MENU_INDEX_DROP,
                List.of(KeyCombination.ofKeyCode(SWT.DEL)));

        // main menu document operations
        defaultBindings.put(UiAction.MAIN_MENU_DOCUMENT_EDIT_VALUE,
                List.of(KeyCombination.of(SWT.MOD1, 'E')));
        defaultBindings.put(UiAction.MAIN_MENU_DOCUMENT_REMOVE_FIELD,
                List.of(KeyCombination.ofKeyCode(SWT.DEL)));
        defaultBindings.put(UiAction.MAIN_MENU_DOCUMENT_RENAME_FIELD,
                List.of(KeyCombination.of(SWT.SHIFT, SWT.F2)));
        defaultBindings.put(UiAction.MAIN_MENU_DOCUMENT_ADD_FIELD,
                List.of(KeyCombination.of(SWT.MOD1, 'K')));
        defaultBindings.put(UiAction.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT,
                List.of(KeyCombination.ofKeyCode(SWT.F3)));
        defaultBindings.put(UiAction.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT,
                List.of(KeyCombination.of(SWT.MOD1, 'J')));
        // Shift+Delete and plain Delete are separate chords, so removing one document and removing
        // several get different keys within the same section.
        defaultBindings.put(UiAction.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT,
                List.of(KeyCombination.of(SWT.SHIFT, SWT.DEL)));
        defaultBindings.put(UiAction.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS,
                List.of(KeyCombination.ofKeyCode(SWT.DEL)));

        // main menu gridfs operations
        defaultBindings.put(UiAction.MAIN_MENU_GRIDFS_VIEW_FILE,
                List.of(KeyCombination.ofKeyCode(SWT.F3)));
        defaultBindings.put(UiAction.MAIN_MENU_GRIDFS_RENAME_FILE,
                List.of(KeyCombination.ofKeyCode(SWT.F2)));
        defaultBindings.put(UiAction.MAIN_MENU_GRIDFS_EDIT_META_DATA,
                List.of(KeyCombination.of(SWT.MOD1, 'E')));
        defaultBindings.put(UiAction.MAIN_MENU_GRIDFS_SAVE_FILE,
                List.of(KeyCombination.of(SWT.MOD1, 'S')));
        defaultBindings.put(UiAction.MAIN_MENU_GRIDFS_REMOVE_FILE,
                List.of(KeyCombination.ofKeyCode(SWT.DEL)));
        defaultBindings.put(UiAction.MAIN_MENU_GRIDFS_ADD_FILE,
                List.of(KeyCombination.of(SWT.MOD1, 'O')));
        defaultBindings.put(UiAction.MAIN_MENU_GRIDFS_COPY,
                List.of(KeyCombination.of(SWT.MOD1, 'C')));
        defaultBindings.put(UiAction.MAIN_MENU_GRIDFS_DROP,
                List.of(KeyCombination.ofKeyCode(SWT.DEL)));

        // main menu view operations
        defaultBindings.put(UiAction.MAIN_MENU_VIEW_REFRESH_VIEW,
                List.of(KeyCombination.of(SWT.MOD1, 'R')));
        defaultBindings.put(UiAction.MAIN_MENU_VIEW_REFRESH_DOCUMENT,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'R')));
        // SWT reports the main Enter key as CR and the keypad Enter as KEYPAD_CR, so both are
        // listed to make either key work. The first list entry is the one primaryKeyCode returns.
        defaultBindings.put(UiAction.MAIN_MENU_VIEW_STEP_INTO_COLUMN,
                List.of(KeyCombination.ofKeyCode(SWT.CR), KeyCombination.ofKeyCode(SWT.KEYPAD_CR)));
        defaultBindings.put(UiAction.MAIN_MENU_VIEW_STEP_INTO_CELL,
                List.of(KeyCombination.of(SWT.SHIFT, SWT.CR), KeyCombination.of(SWT.SHIFT, SWT.KEYPAD_CR)));
        defaultBindings.put(UiAction.MAIN_MENU_VIEW_STEP_OUT,
                List.of(KeyCombination.ofKeyCode(SWT.BS)));
        defaultBindings.put(UiAction.MAIN_MENU_VIEW_ENABLE_TREE_VIEW,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.ALT, '1')));
        defaultBindings.put(UiAction.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.ALT, '2')));
        defaultBindings.put(UiAction.MAIN_MENU_VIEW_ENABLE_JSON_VIEW,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.ALT, '3')));

        // Tab navigation has three platform variants: MOD1+Tab and MOD1+F4 on Windows, bracket
        // keys and W on Linux, and MOD1+Alt arrows with W on every other platform. All four
        // actions are set in each branch, so none of them is left without a default.
        if (Platform.isWindows()) {
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_NEXT_TAB,
                    List.of(KeyCombination.of(SWT.MOD1, SWT.TAB)));
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_PREVIOUS_TAB,
                    List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, SWT.TAB)));
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_CLOSE_TAB,
                    List.of(KeyCombination.of(SWT.MOD1, SWT.F4)));
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT,
                    List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, SWT.F4)));
        } else if (Platform.isLinux()) {
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_NEXT_TAB,
                    List.of(KeyCombination.of(SWT.MOD1, ']')));
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_PREVIOUS_TAB,
                    List.of(KeyCombination.of(SWT.MOD1, '[')));
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_CLOSE_TAB,
                    List.of(KeyCombination.of(SWT.MOD1, 'W')));
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT,
                    List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'W')));
        } else {
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_NEXT_TAB,
                    List.of(KeyCombination.of(SWT.MOD1 | SWT.ALT, SWT.ARROW_RIGHT)));
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_PREVIOUS_TAB,
                    List.of(KeyCombination.of(SWT.MOD1 | SWT.ALT, SWT.ARROW_LEFT)));
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_CLOSE_TAB,
                    List.of(KeyCombination.of(SWT.MOD1, 'W')));
            defaultBindings.put(UiAction.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT,
                    List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'W')));
        }
        // Set after the platform branch, so this chord is the same on every platform.
        defaultBindings.put(UiAction.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.ALT, 'B')));

        // for key handlers in general
        defaultBindings.put(UiAction.GENERAL_SELECT_ALL,
                List.of(KeyCombination.of(SWT.MOD1, 'A')));
        defaultBindings.put(UiAction.GENERAL_REMOVE_ITEM,
                List.of(KeyCombination.ofKeyCode(SWT.DEL)));
        defaultBindings.put(UiAction.GENERAL_UNDO,
                List.of(KeyCombination.of(SWT.MOD1, 'Z')));
        // Redo has two chords. MOD1+Shift+Z comes first, so it is the primary chord reported by
        // primaryKeyCode and primaryKeyStroke, while MOD1+Y is also listed by bindingsFor and
        // keyCodesFor.
        defaultBindings.put(UiAction.GENERAL_REDO,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'Z'),
                        KeyCombination.of(SWT.MOD1, 'Y')));
        // Bare arrows expand or collapse one level; Alt plus the same arrow, below, is the
        // recursive variant.
        defaultBindings.put(UiAction.GENERAL_EXPAND,
                List.of(KeyCombination.ofKeyCode(SWT.ARROW_RIGHT)));
        defaultBindings.put(UiAction.GENERAL_EXPAND_RECURSIVELY,
                List.of(KeyCombination.of(SWT.ALT, SWT.ARROW_RIGHT)));
        defaultBindings.put(UiAction.GENERAL_COLLAPSE,
                List.of(KeyCombination.ofKeyCode(SWT.ARROW_LEFT)));
        defaultBindings.put(UiAction.GENERAL_COLLAPSE_RECURSIVELY,
                List.of(KeyCombination.of(SWT.ALT, SWT.ARROW_LEFT)));

        // quick connect
        defaultBindings.put(UiAction.QUICK_CONNECT_1,
                List.of(KeyCombination.of(SWT.MOD3, '1')));
        // Quick connect slots 1 to 9 each use MOD3 (Alt) with the digit character, one entry per
        // slot.
        defaultBindings.put(UiAction.QUICK_CONNECT_2,
                List.of(KeyCombination.of(SWT.MOD3, '2')));
        defaultBindings.put(UiAction.QUICK_CONNECT_3,
                List.of(KeyCombination.of(SWT.MOD3, '3')));
        defaultBindings.put(UiAction.QUICK_CONNECT_4,
                List.of(KeyCombination.of(SWT.MOD3, '4')));
        defaultBindings.put(UiAction.QUICK_CONNECT_5,
                List.of(KeyCombination.of(SWT.MOD3, '5')));
        defaultBindings.put(UiAction.QUICK_CONNECT_6,
                List.of(KeyCombination.of(SWT.MOD3, '6')));
        defaultBindings.put(UiAction.QUICK_CONNECT_7,
                List.of(KeyCombination.of(SWT.MOD3, '7')));
        defaultBindings.put(UiAction.QUICK_CONNECT_8,
                List.of(KeyCombination.of(SWT.MOD3, '8')));
        defaultBindings.put(UiAction.QUICK_CONNECT_9,
                List.of(KeyCombination.of(SWT.MOD3, '9')));

        // connection tree bindings
        defaultBindings.put(UiAction.CONNECTION_TREE_REFRESH_CONNECTION,
                List.of(KeyCombination.of(SWT.MOD1, 'R')));
        defaultBindings.put(UiAction.CONNECTION_TREE_REFRESH_SELECTED_ITEM,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'R')));
        defaultBindings.put(UiAction.CONNECTION_TREE_COPY_NAME,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.ALT, 'C')));
        // ALT | CTRL uses the literal Control key, not MOD1, so on macOS this is Option+Control+D.
        defaultBindings.put(UiAction.CONNECTION_TREE_DISCONNECT,
                List.of(KeyCombination.of(SWT.ALT | SWT.CTRL, 'D')));

        // code editors
        defaultBindings.put(UiAction.CODE_EDITORS_OPEN_AUTO_COMPLETION,
                List.of(KeyCombination.of(SWT.CTRL, ' ')));
        defaultBindings.put(UiAction.CODE_EDITORS_SHOW_HELP,
                List.of(KeyCombination.ofKeyCode(SWT.F1)));
        defaultBindings.put(UiAction.CODE_EDITORS_CUT,
                List.of(KeyCombination.of(SWT.MOD1, 'X')));
        defaultBindings.put(UiAction.CODE_EDITORS_COPY,
                List.of(KeyCombination.of(SWT.MOD1, 'C')));
        defaultBindings.put(UiAction.CODE_EDITORS_PASTE,
                List.of(KeyCombination.of(SWT.MOD1, 'V')));
        // MOD1 | MOD3 is the primary modifier plus Alt.
        defaultBindings.put(UiAction.CODE_EDITORS_FORMAT_SCRIPT,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD3, 'L')));
        defaultBindings.put(UiAction.CODE_EDITORS_INDENT_CODE,
                List.of(KeyCombination.ofKeyCode(SWT.TAB)));
        defaultBindings.put(UiAction.CODE_EDITORS_DEDENT_CODE,
                List.of(KeyCombination.of(SWT.SHIFT, SWT.TAB)));
        // Commenting accepts MOD1+/ or MOD1+Shift+7; the list order makes MOD1+/ the primary
        // chord.
        defaultBindings.put(UiAction.CODE_EDITORS_COMMENT_CODE,
                List.of(KeyCombination.of(SWT.MOD1, '/'), KeyCombination.of(SWT.MOD1 | SWT.MOD2, '7')));
        defaultBindings.put(UiAction.CODE_EDITORS_COLLAPSE_ALL,
                List.of(KeyCombination.of(SWT.MOD1, '-')));
        // Expand-all lists '+' before '=', so '+' is the primary chord.
        defaultBindings.put(UiAction.CODE_EDITORS_EXPAND_ALL,
                List.of(KeyCombination.of(SWT.MOD1, '+'), KeyCombination.of(SWT.MOD1, '=')));

        // result tabs
        defaultBindings.put(UiAction.RESULT_VIEWS_FOLLOW_REFERENCE,
                List.of(KeyCombination.of(SWT.SHIFT, SWT.F7)));
        // Ctrl+Enter in both Enter forms; this uses CTRL rather than MOD1, so macOS keeps the
        // Control key here.
        defaultBindings.put(UiAction.RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS,
                List.of(KeyCombination.of(SWT.CTRL, SWT.CR), KeyCombination.of(SWT.CTRL, SWT.KEYPAD_CR)));
        defaultBindings.put(UiAction.RESULT_VIEWS_TOGGLE_COLUMN,
                List.of(KeyCombination.of(SWT.MOD1, 'T')));

        // find/replace
        defaultBindings.put(UiAction.FIND_REPLACE_OPEN_FIND,
                List.of(KeyCombination.of(SWT.MOD1, 'F')));
        defaultBindings.put(UiAction.FIND_REPLACE_OPEN_REPLACE,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'F')));
        // Find next and previous branch on isMac rather than isWindows: MOD1+G and MOD1+Shift+G on
        // macOS, F3 and Shift+F3 elsewhere.
        if (Platform.isMac()) {
            defaultBindings.put(UiAction.FIND_REPLACE_FIND_NEXT,
                    List.of(KeyCombination.of(SWT.MOD1, 'G')));
            defaultBindings.put(UiAction.FIND_REPLACE_FIND_PREVIOUS,
                    List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'G')));
        } else {
            defaultBindings.put(UiAction.FIND_REPLACE_FIND_NEXT,
                    List.of(KeyCombination.ofKeyCode(SWT.F3)));
            defaultBindings.put(UiAction.FIND_REPLACE_FIND_PREVIOUS,
                    List.of(KeyCombination.of(SWT.SHIFT, SWT.F3)));
        }

        // query history bookmark manager
        defaultBindings.put(UiAction.HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK,
                List.of(KeyCombination.of(SWT.MOD1, 'E')));
        // Clearing all history entries reuses Shift+Delete, the same chord used for removing a
        // document.
        defaultBindings.put(UiAction.HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES,
                List.of(KeyCombination.of(SWT.SHIFT, SWT.DEL)));

        // intellishell
        defaultBindings.put(UiAction.INTELLISHELL_TOGGLE_QUERY_ASSIST,
                List.of(KeyCombination.of(SWT.MOD3, 'Q')));
        defaultBindings.put(UiAction.INTELLISHELL_NEW_SCRIPT,
                List.of(KeyCombination.of(SWT.MOD1, 'T')));
        defaultBindings.put(UiAction.INTELLISHELL_CLOSE_SCRIPT,
                List.of(KeyCombination.of(SWT.MOD1, 'W')));
        defaultBindings.put(UiAction.INTELLISHELL_SWITCH_TERMINAL_SCRIPT,
                List.of(KeyCombination.of(SWT.MOD1, 'E')));
        // This shares MOD1+E with the switch entry above; both are stored, since the map holds one
        // independent list per action.
        defaultBindings.put(UiAction.INTELLISHELL_SHOW_SHELL_OUTPUT_TAB,
                List.of(KeyCombination.of(SWT.MOD1, 'E')));
        defaultBindings.put(UiAction.INTELLISHELL_RUN_SCRIPT,
                List.of(KeyCombination.ofKeyCode(SWT.F5)));
        defaultBindings.put(UiAction.INTELLISHELL_RUN_STATEMENT_AT_CURSOR,
                List.of(KeyCombination.ofKeyCode(SWT.F6)));
        defaultBindings.put(UiAction.INTELLISHELL_RUN_SELECTION,
                List.of(KeyCombination.ofKeyCode(SWT.F9)));
        // MOD1+Enter is also part of the SQL run default and the aggregation output-in-editor
        // default below; each action keeps its own list.
        defaultBindings.put(UiAction.INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR,
                List.of(KeyCombination.of(SWT.MOD1, SWT.CR),
                        KeyCombination.of(SWT.MOD1, SWT.KEYPAD_CR)));
        defaultBindings.put(UiAction.INTELLISHELL_RUN_SELECTION_OR_SCRIPT,
                List.of(KeyCombination.of(SWT.SHIFT, SWT.CR),
                        KeyCombination.of(SWT.SHIFT, SWT.KEYPAD_CR)));

        // sql editor
        defaultBindings.put(UiAction.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR,
                List.of(KeyCombination.ofKeyCode(SWT.F5),
                        KeyCombination.of(SWT.MOD1, SWT.CR),
                        KeyCombination.of(SWT.MOD1, SWT.KEYPAD_CR)));
        // The SQL run entry above has three chords with F5 first, so F5 is its primary key code.
        defaultBindings.put(UiAction.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR,
                List.of(KeyCombination.ofKeyCode(SWT.F8)));

        // aggregation pipeline editor
        defaultBindings.put(UiAction.AGGREGATION_RUN_PIPELINE,
                List.of(KeyCombination.ofKeyCode(SWT.F5)));
        defaultBindings.put(UiAction.AGGREGATION_SHOW_INPUT_TO_STAGE,
                List.of(KeyCombination.ofKeyCode(SWT.F6)));
        defaultBindings.put(UiAction.AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, SWT.CR),
                        KeyCombination.of(SWT.MOD1 | SWT.MOD2, SWT.KEYPAD_CR)));
        defaultBindings.put(UiAction.AGGREGATION_SHOW_OUTPUT_FROM_STAGE,
                List.of(KeyCombination.ofKeyCode(SWT.F7)));
        defaultBindings.put(UiAction.AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR,
                List.of(KeyCombination.of(SWT.MOD1, SWT.CR),
                        KeyCombination.of(SWT.MOD1, SWT.KEYPAD_CR)));
        defaultBindings.put(UiAction.AGGREGATION_ADD_NEW_STAGE,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'N')));
        // Moving a stage up is Shift+F8 and moving it down is plain F8; bare F8 is also the SQL
        // explain default.
        defaultBindings.put(UiAction.AGGREGATION_MOVE_STAGE_UP,
                List.of(KeyCombination.of(SWT.SHIFT, SWT.F8)));
        defaultBindings.put(UiAction.AGGREGATION_MOVE_STAGE_DOWN,
                List.of(KeyCombination.ofKeyCode(SWT.F8)));

        // compare and sync utility
        defaultBindings.put(UiAction.COMPARE_AND_SYNC_COPY_TO_SOURCE,
                List.of(KeyCombination.of(SWT.MOD1, 'U')));
        defaultBindings.put(UiAction.COMPARE_AND_SYNC_COPY_TO_TARGET,
                List.of(KeyCombination.of(SWT.MOD1, 'I')));

        // tasks
        defaultBindings.put(UiAction.TASKS_RUN_TASK,
                List.of(KeyCombination.ofKeyCode(SWT.F5)));
        defaultBindings.put(UiAction.TASKS_CREATE_TASK,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'N')));
        defaultBindings.put(UiAction.TASKS_EDIT_TASK,
                List.of(KeyCombination.of(SWT.MOD1, 'E')));
        defaultBindings.put(UiAction.TASKS_CLONE_TASK,
                List.of(KeyCombination.of(SWT.MOD1, 'C')));
        defaultBindings.put(UiAction.TASKS_SCHEDULE_TASK,
                List.of(KeyCombination.of(SWT.MOD1, 'S')));
        defaultBindings.put(UiAction.TASKS_UNSCHEDULE_TASK,
                List.of(KeyCombination.of(SWT.MOD1, 'U')));

        // export
        defaultBindings.put(UiAction.EXPORT_ADD_CUSTOM_FIELD,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'F')));
        // The MOD1 plus arrow pair for moving items up and down recurs in the export, data masking
        // and migration sections.
        defaultBindings.put(UiAction.EXPORT_MOVE_UP,
                List.of(KeyCombination.of(SWT.MOD1, SWT.ARROW_UP)));
        defaultBindings.put(UiAction.EXPORT_MOVE_DOWN,
                List.of(KeyCombination.of(SWT.MOD1, SWT.ARROW_DOWN)));
        defaultBindings.put(UiAction.EXPORT_TICK_FIELDS,
                List.of(KeyCombination.of(SWT.MOD1, 'T')));
        defaultBindings.put(UiAction.EXPORT_UNTICK_FIELDS,
                List.of(KeyCombination.of(SWT.MOD1, 'U')));

        // data masking
        defaultBindings.put(UiAction.DATA_MASKING_EDIT_MASK,
                List.of(KeyCombination.ofKeyCode(SWT.CR),
                        KeyCombination.ofKeyCode(SWT.KEYPAD_CR)));
        defaultBindings.put(UiAction.DATA_MASKING_ADD_CHILD,
                List.of(KeyCombination.of(SWT.ALT, 'K')));
        defaultBindings.put(UiAction.DATA_MASKING_ADD_SIBLING,
                List.of(KeyCombination.of(SWT.ALT, 'J')));
        defaultBindings.put(UiAction.DATA_MASKING_MOVE_UP,
                List.of(KeyCombination.of(SWT.MOD1, SWT.ARROW_UP)));
        defaultBindings.put(UiAction.DATA_MASKING_MOVE_DOWN,
                List.of(KeyCombination.of(SWT.MOD1, SWT.ARROW_DOWN)));

        // migration to sql
        defaultBindings.put(UiAction.MIGRATION_TO_SQL_NEW_MAPPING,
                List.of(KeyCombination.of(SWT.MOD1, 'T')));
        defaultBindings.put(UiAction.MIGRATION_TO_SQL_ADD_CHILD,
                List.of(KeyCombination.of(SWT.ALT, 'K')));
        defaultBindings.put(UiAction.MIGRATION_TO_SQL_ADD_SIBLING,
                List.of(KeyCombination.of(SWT.ALT, 'J')));
        // Editing a mapping uses bare Enter in both forms, the same pair used for editing a data
        // mask.
        defaultBindings.put(UiAction.MIGRATION_TO_SQL_EDIT_MAPPING,
                List.of(KeyCombination.ofKeyCode(SWT.CR),
                        KeyCombination.ofKeyCode(SWT.KEYPAD_CR)));
        defaultBindings.put(UiAction.MIGRATION_TO_SQL_TOGGLE_MAPPING,
                List.of(KeyCombination.of(SWT.MOD1, 'I')));
        defaultBindings.put(UiAction.MIGRATION_TO_SQL_MOVE_UP,
                List.of(KeyCombination.of(SWT.MOD1, SWT.ARROW_UP)));
        defaultBindings.put(UiAction.MIGRATION_TO_SQL_MOVE_DOWN,
                List.of(KeyCombination.of(SWT.MOD1, SWT.ARROW_DOWN)));

        // stored functions
        defaultBindings.put(UiAction.STORED_FUNCTIONS_SAVE,
                List.of(KeyCombination.of(SWT.MOD1, 'S')));
        // Last default. Any UiAction not put in this block has no default, and defaultBindingsFor
        // returns an empty list for it.
        defaultBindings.put(UiAction.STORED_FUNCTIONS_RELOAD,
                List.of(KeyCombination.of(SWT.MOD1 | SWT.MOD2, 'R')));
    }

    /**
     * Per-instance overrides keyed by action. An entry that is present replaces that action's
     * defaults completely rather than merging with them. An entry holding an empty list means no
     * shortcut, which differs from having no entry at all.
     */
    private final Map<UiAction, List<KeyCombination>> bindings = new HashMap<>();

    /**
     * A new instance has no overrides, so every lookup reports the static defaults until a binding
     * is added, removed, cleared or loaded.
     */
    public KeyBindings() {
    }

    /**
     * Loads a set of key bindings from actions stored in a map with binding
     * information; <b>WARNING</b>: This operation will clear out any current
     * bindings!
     * 
     * @param map A map with binding information
     */
    public void loadBindings(Map<String, List<Integer>> map) {
        // Overrides are cleared first, so actions missing from the map fall back to their defaults
        // instead of keeping older custom lists.
        clearAll();
        // Each entry is handled on its own; a bad entry is logged and skipped while the rest still
        // load.
        map.forEach((key, value) -> {
            try {
                // Enum valueOf needs the exact constant name, as produced by exportBindings. Each
                // stored integer is turned back into a KeyCombination, and the resulting list
                // replaces that action's defaults.
                bindings.put(UiAction.valueOf(key),
                        value.stream().map(KeyCombination::fromAccelerator).collect(Collectors.toList()));
            } catch (IllegalArgumentException e) {
                // The catch wraps the whole put, so an IllegalArgumentException from valueOf or
                // from a fromAccelerator conversion drops only this entry. For example, a key that
                // names no UiAction constant is logged, and every other action in the map still
                // loads.
                Logger.error(e, "Could not parse map key: " + key);
            }
        });
    }

    /**
     * Creates and returns a map of all key bindings that have been customized by
     * the end user
     * 
     * @return A map containing only the customized key bindings
     */
    public Map<String, List<Integer>> exportBindings() {
        // Only the override map is walked, so defaults are never exported. An action cleared with
        // clearBindings exports as an empty list, and one reset with resetBindings is absent. Keys
        // are enum names, which are unique, so toMap never meets a duplicate key.
        return bindings.entrySet().stream()
                .collect(Collectors.toMap(entry -> entry.getKey().name(),
                        entry -> entry.getValue().stream().map(KeyCombination::getAccelerator).collect(Collectors.toList())));
    }

    /**
     * Creates and returns a copy of only the customized key bindings
     * 
     * @return A copy of only the bindings that have been customized by the end user
     */
    public KeyBindings copyBindings() {
        // The copy is built by exporting to names and integers and loading them back, so it gets
        // fresh lists and shares no map or list objects with this instance. Defaults need no
        // copying because both instances read the same static table.
        var copy = new KeyBindings();
        copy.loadBindings(exportBindings());
        return copy;
    }

    /**
     * Returns the default key bindings for the desired action
     * 
     * @param uiAction Desired UI action
     * @return Default key bindings for the desired action
     */
    private List<KeyCombination> defaultBindingsFor(UiAction uiAction) {
        // Actions with no default entry get an empty list, never null.
        return defaultBindings.getOrDefault(uiAction, Collections.emptyList());
    }

    /**
     * Returns the custom or default key bindings for the desired action
     * 
     * @param uiAction Desired UI action
     * @return List of custom or default key bindings for the desired action
     */
    public List<KeyCombination> bindingsFor(UiAction uiAction) {
        // getOrDefault evaluates the default argument on every call, even when an override exists.
        // The stored list is returned as is, not copied, and may be an unmodifiable List.of or
        // emptyList; this is why the mutating methods below copy it before changing it.
        return bindings.getOrDefault(uiAction, defaultBindingsFor(uiAction));
    }

    /**
     * Returns the first KeyStroke of the primary key code bindings for the desired
     * action
     * 
     * @param uiAction Desired UI action
     * @return First KeyStroke of the primary key code for the desired action
     */
    public KeyCombination primaryKeyStroke(UiAction uiAction) {
        // Works through the integer accelerator of the first binding; for an action with no
        // bindings primaryKeyCode gives 0, so fromAccelerator receives 0.
        return KeyCombination.fromAccelerator(primaryKeyCode(uiAction));
    }

    /**
     * Returns the key codes of all key combinations for the desired action
     * 
     * @param uiAction Desired UI action
     * @return A list of key codes that act as short-cut keys for the desired
     *         action
     */
    public List<Integer> keyCodesFor(UiAction uiAction) {
        // Order follows the binding list. For GENERAL_REDO with no override, this is the
        // accelerator of MOD1+Shift+Z followed by that of MOD1+Y.
        return bindingsFor(uiAction).stream().map(KeyCombination::getAccelerator).collect(Collectors.toList());
    }

    /**
     * Returns the first key code from all of the key code bindings (or default
     * bindings) for the desired action
     * 
     * @param uiAction Desired UI action
     * @return The first short-cut key for the desired action, or 0 (if no
     *         short-cut keys are defined)
     */
    public int primaryKeyCode(UiAction uiAction) {
        // Otherwise the first list entry wins, so reordering a binding list changes the primary
        // key.
        return keyCodesFor(uiAction).stream().findFirst().orElse(0);
    }

    /**
     * Sets a list of key codes as the key combinations for the desired action
     * 
     * @param uiAction Desired UI action
     * @param codes    List of key codes
     */
    private void setBindings(UiAction uiAction, List<KeyCombination> codes) {
        // Stores the list as given, without copying. All three callers pass either a fresh
        // ArrayList or the shared empty list.
        bindings.put(uiAction, codes);
    }

    /**
     * Appends a single key combination to the desired action, unless it is
     * already bound
     * 
     * @param uiAction UI action
     * @param code     Single key combination
     */
    public void addBinding(UiAction uiAction, KeyCombination code) {
        // The copy into an ArrayList is required because the source may be an unmodifiable default
        // list, and adding to that directly would throw UnsupportedOperationException.
        var added = new ArrayList<KeyCombination>(bindingsFor(uiAction));
        // Membership uses KeyCombination's equals. If the chord is already present nothing is
        // written, so adding MOD1+Z to GENERAL_UNDO with no override leaves the action on its
        // defaults and creates no override entry.
        if (!added.contains(code)) {
            // The new chord is appended after the existing ones, so it becomes primary only if the
            // list was empty. The stored override also includes the defaults it was copied from.
            added.add(code);
            setBindings(uiAction, added);
        }
    }

    /**
     * Removes a key combination from the desired action
     * 
     * @param uiAction UI action
     * @param code     Single key combination to remove
     */
    public void removeBinding(UiAction uiAction, KeyCombination code) {
        // Removing a chord from the defaults turns them into an override. For example,
        // GENERAL_REDO with no override, minus MOD1+Y, stores [MOD1+Shift+Z] for this instance.
        var copy = new ArrayList<KeyCombination>(bindingsFor(uiAction));
        if (copy.contains(code)) {
            // remove(Object) drops only the first equal element. When the chord is absent the
            // write is skipped, so no override is created.
            copy.remove(code);
            setBindings(uiAction, copy);
        }
    }

    /**
     * Clears out all of the customized bindings for the desired action
     * 
     * @param uiAction UI action
     */
    public void clearBindings(UiAction uiAction) {
        // An explicit empty list overrides the defaults and leaves the action with no shortcut;
        // resetBindings is the call that returns an action to its defaults.
        setBindings(uiAction, Collections.emptyList());
    }

    /**
     * Resets custom key binding for the desired action back to the default
     * 
     * @param uiAction UI action
     */
    public void resetBindings(UiAction uiAction) {
        // Dropping the entry lets bindingsFor fall back to the defaults again; this does nothing
        // when there is no override.
        bindings.remove(uiAction);
    }

    /**
     * Clears out all of the customized bindings
     */
    public void clearAll() {
        // Removes every override, restoring the defaults for all actions; loadBindings relies on
        // this to start from an empty map.
        bindings.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain KeyBindings.
        if (o == null || getClass() != o.getClass())
            return false;
        var that = (KeyBindings) o;
        // Only the override maps are compared, since the defaults are static and the same for all
        // instances. Two instances with no overrides are equal. Calling clearBindings on an action
        // that has no default creates an empty-list entry, so that instance no longer equals a
        // fresh one, even though bindingsFor returns an empty list in both.
        return bindings.equals(that.bindings);
    }

    @Override
    public int hashCode() {
        // Hashes the same override map that equals compares, so equal instances always have equal
        // hash codes.
        return Objects.hash(bindings);
    }
}
