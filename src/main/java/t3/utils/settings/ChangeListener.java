package t3.utils.settings;

import java.util.Set;

/**
 * Told which settings changed when the settings are saved.
 */
@FunctionalInterface
public interface ChangeListener {
    void changed(Set<String> propertyNames);
}
