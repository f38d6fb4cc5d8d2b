package t3.utils.swt;

/** The SWT helpers under the name some callers use; all of them live in AsyncUtils. */
public final class SwtUtils extends AsyncUtils {

    private SwtUtils() {
    }
}
