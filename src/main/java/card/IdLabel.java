/*
 * Serializable pair of an int id and a label, fixed at construction; SimCardAdapter uses the id as
 * an image resource.
 */
package card;

import java.io.Serializable;

public class IdLabel implements Serializable {
    private int id;
    private String label;

    public IdLabel(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }
}
