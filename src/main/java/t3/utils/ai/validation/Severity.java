/*
 * Error levels; ErrorCollection keeps only ERROR and drops every WARNING.
 */
package t3.utils.ai.validation;

public enum Severity {
    WARNING, ERROR
}
