/*
 * Holds one saved ignore-list name, compared with package, class or process names.
 */
package fug.cleanran;

import java.io.Serializable;

public class ItemIgnore implements Serializable {
    private String name;

    public ItemIgnore(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
