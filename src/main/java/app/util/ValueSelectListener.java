/*
 * Callback interface whose one method receives the position of a selected value.
 */
package app.util;

public interface ValueSelectListener {

    void onValueSelected(int selectedValuePosition);
}
