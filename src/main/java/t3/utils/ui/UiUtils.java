package t3.utils.ui;

import t3.utils.swt.AsyncUtils;

/** The SWT helpers under the name some callers use; all of them live in AsyncUtils. */
public final class UiUtils extends AsyncUtils {

    private UiUtils() {
    }
}
