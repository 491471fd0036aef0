/*
 * Declares a single method that returns an item's label text.
 */
package pos.ui;

public interface LabelledItem {

    String getLabel();
}
