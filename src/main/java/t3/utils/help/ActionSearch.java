package t3.utils.help;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/** Contains the search method for {@link UiAction}s. */
public class ActionSearch {

    /**
     * Filters {@link UiAction}s by their category and their short description.
     *
     * @param actions the actions to filter
     * @param searchString the string to match against each action's category and short description
     */
    public static List<UiAction> filterByText(List<UiAction> actions, String searchString) {
        // Keeps the order of the input list and returns a new list.
        return actions.stream().filter(action -> matchesText(action, searchString)).collect(Collectors.toList());
    }

    private static boolean matchesText(UiAction action, String searchString) {
        List<String> toMatch = new ArrayList<>();
        toMatch.add(action.getDescription());
        // The display string of every category on the path is added, so searching for a parent
        // category's name matches all the actions beneath it.
        toMatch.addAll((Collection<String>) action.getCategory().getPath().stream().map(ActionCategory::getDisplayString).collect(Collectors.toList()));
        // Case-insensitive substring match. An empty search string matches every action, and a
        // null one matches none.
        return toMatch.stream().anyMatch(str -> StringUtils.containsIgnoreCase(str, searchString));
    }

}
