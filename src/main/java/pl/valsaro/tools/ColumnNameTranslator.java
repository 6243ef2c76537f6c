/*
 * Turns a raw column name into text shown to the user.
 */
package pl.valsaro.tools;

public interface ColumnNameTranslator {

    String getHumanReadableName(String columnName);

}
