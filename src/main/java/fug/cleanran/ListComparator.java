package fug.cleanran;

import android.content.Context;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders the app list by the name the user sees, in the collation of the device's language.
 */
public class ListComparator implements Comparator<Item> {
    Collator collator;

    public ListComparator(Context context) {
        collator = Collator.getInstance(context.getResources().getConfiguration().locale);
    }

    @Override
    public int compare(Item item1, Item item2) {
        // Collation sets case aside, so "alpha" sorts before "Zeta", which plain String order
        // would reverse.
        return collator.compare(item1.getName(), item2.getName());
    }
}
