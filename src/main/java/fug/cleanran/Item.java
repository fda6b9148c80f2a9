package fug.cleanran;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One app row. name is the visible label, description is the package name and ignore is the
 * checkbox state.
 */
public class Item implements Serializable {
    private Drawable image;
    private String name;
    private String description;
    private boolean ignore;

    /**
     * The ignore flag is fixed at construction time. Changing it requires building a new Item.
     */
    public Item(String name, Drawable image, String description, boolean ignor) {
        this.name = name;
        this.image = image;
        this.description = description;
        this.ignore = ignor;
    }

    public Boolean getIgnor() {
        return ignore;
    }

    public Drawable getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

}
