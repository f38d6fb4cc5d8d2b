package t3.f.task;

/**
 * The string fills the "Failed to ..." error title in TaskDialog.validate.
 */
public enum TaskAction {

    SAVE("save"),

    EXECUTE("execute"),

    RUN("run"),

    RUN_SELECTION("run selection");

    String string;

    TaskAction(String str) {
        string = str;
    }

}
