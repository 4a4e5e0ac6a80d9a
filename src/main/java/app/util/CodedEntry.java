/*
 * Serializable record holding an integer code, a label and a position; all three can be set, but
 * only the code has a getter.
 */
package app.util;

import java.io.Serializable;

public class CodedEntry implements Serializable {
    private int code;
    private String label;
    private int position;

    public int getCode() {
        return this.code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
