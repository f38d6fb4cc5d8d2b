/*
 * Lists four task actions, each with a lowercase label kept in `string`.
 */
package t3.f.task;

public enum TaskActionType {

    SAVE("save"),

    EXECUTE("execute"),

    RUN("run"),

    RUN_SELECTION("run selection");

    /**
     * Label text such as "run selection".
     */
    String string;

    TaskActionType(String str) {
        string = str;
    }

}
