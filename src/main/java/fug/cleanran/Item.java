/*
 * Holds one installed app's label, icon, package name and ignore flag for a list row; values are
 * set only by the constructor, so a changed flag needs a new Item.
 */
package fug.cleanran;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One app row. name is the visible label and ignore is the checkbox state.
 */
public class Item implements Serializable {
    private Drawable image;
    private String name;
    private String packageName;
    private boolean ignore;

    public Item(String name, Drawable image, String packageName, boolean ignor) {
        this.name = name;
        this.image = image;
        this.packageName = packageName;
        this.ignore = ignor;
    }

    /**
     * Returns the flag boxed, never null.
     */
    public Boolean getIgnor() {
        return ignore;
    }

    public Drawable getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

}
