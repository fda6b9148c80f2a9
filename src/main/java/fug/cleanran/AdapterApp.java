/*
 * Shows installed apps as rows whose checkbox adds or removes the app's package name in the saved
 * ignore list, and narrows the rows by a text search on package name. The constructor keeps the
 * given list as itemsFiltered, which the rows show, and a copy as items, the full set the filter
 * searches. MangaNameFilter builds the matching list on a worker thread, and publishResults swaps
 * it into itemsFiltered and the adapter's own list. A checkbox click, when Settings.BUY is set,
 * replaces the row's Item with one carrying the new flag, saves the ignore list through
 * LoadSaveListIgnor and mirrors the change into items.
 */
package fug.cleanran;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterApp extends ArrayAdapter<Item> implements Filterable,Scrollable {
    /**
     * Both lists are static, so building another adapter replaces them for every instance.
     */
    public static List<Item> items, itemsFiltered;
    /**
     * Layout resource inflated for each new row in getView.
     */
    int id;
    SharedPreferences prefs;
    private Context context;
    private Filter filter;

    public AdapterApp(Context context, int id, List<Item> objects) {
        super(context, id, objects);
        this.context = context;
        this.id = id;
        // itemsFiltered starts as the same list object the ArrayAdapter was given, while items is
        // a separate copy, so clear() in publishResults never empties the full set the filter
        // reads.
        this.itemsFiltered = objects;
        this.items = new ArrayList<>(itemsFiltered);
        this.filter = new MangaNameFilter();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        getFilter();
    }

    public String applicationLabel(ApplicationInfo ai) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(ai).toString();
    }



    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new MangaNameFilter();

        return filter;
    }

    @Override
    public String getIndicatorForPosition(int childposition, int groupposition) {
        String indicator = "";
        try {
            indicator = itemsFiltered.get(childposition).getPackageName().length() > 0 ? itemsFiltered.get(childposition).getPackageName().substring(0, 1) : itemsFiltered.get(childposition).getPackageName();
        } catch (IndexOutOfBoundsException e) {
        }
        return indicator;
    }

    @Override
    public Item getItem(int position) {
        // Reads itemsFiltered rather than the ArrayAdapter's list, so positions follow the latest
        // filter result.
        return itemsFiltered.get(position);
    }

    @Override
    public int getScrollPosition(int childposition, int groupposition) {
        // The list is flat, so the child position is the scroll position and the group is ignored.
        return childposition;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        CheeseViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(id, null);
            holder = new CheeseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CheeseViewHolder) convertView.getTag();
        }

        // With an empty filtered list or an out-of-range position, a recycled row keeps its
        // previous contents.
        if (itemsFiltered.size() != 0) {
            try {
                holder.build(itemsFiltered.get(position).getName(), itemsFiltered.get(position).getImage(), itemsFiltered.get(position).getPackageName(), itemsFiltered.get(position).getIgnor());
            } catch (IndexOutOfBoundsException e) {
            }
        }

        final CheeseViewHolder finalHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without Settings.BUY nothing is saved: the click opens Settings.StartInventory
                // and the tick is undone.
                if (Settings.BUY) {
                    // Item has no setter for its flag, so the row is removed and a new Item with
                    // the same name, icon and package is inserted at the same index.
                    Item item = itemsFiltered.get(position);
                    itemsFiltered.remove(position);
                    if (finalHolder.checkBox.isChecked()) {
                        // Ticking appends the package name to the saved ignore list without
                        // checking for an existing entry.
                        itemsFiltered.add(position, new Item(item.getName(), item.getImage(), item.getPackageName(), true));
                        List<ItemIgnore> ignores = LoadSaveListIgnor.LoadList(context);
                        ignores.add(new ItemIgnore(itemsFiltered.get(position).getPackageName()));
                        LoadSaveListIgnor.SaveList(context, ignores);
                    } else {
                        itemsFiltered.add(position, new Item(item.getName(), item.getImage(), item.getPackageName(), false));
                        List<ItemIgnore> ignores = LoadSaveListIgnor.LoadList(context);
                        // Unchecking removes matching names and saves after each removal. After a
                        // removal the loop index steps back, so a duplicate that moves into the
                        // removed entry's place is removed too.
                        for (int i = 0; i < ignores.size(); i++) {
                            if (ignores.get(i).getName().equals(itemsFiltered.get(position).getPackageName())) {
                                ignores.remove(i--);
                                LoadSaveListIgnor.SaveList(context, ignores);
                            }
                        }
                    }
                    // The full list gets the new Item too, so the next filter pass shows the new
                    // ignore flag.
                    Collections.replaceAll(items, item, itemsFiltered.get(position));
                } else {
                    Settings.StartInventory();
                    finalHolder.checkBox.setChecked(false);
                }
            }
        });
        return convertView;
    }

    /**
     * Matches case-insensitively on package name, not on the label: the query "Goo" becomes "goo"
     * and keeps "com.google.maps".
     */
    private class MangaNameFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // An empty query returns items itself rather than a copy, so after publishResults
            // itemsFiltered and items are the same list.
            if (constraint.toString().length() > 0) {
                ArrayList<Item> filt = new ArrayList<>();
                ArrayList<Item> allItems = new ArrayList<>();
                // Copies the full list under a lock on the filter, so the matching loop runs over
                // a snapshot.
                synchronized (this) {
                    allItems.addAll(items);
                }
                for (int i = 0, l = allItems.size(); i < l; i++) {
                    Item m = allItems.get(i);
                    if (m.getPackageName().toLowerCase().contains(constraint))
                        filt.add(m);
                }
                result.count = filt.size();
                result.values = filt;
            } else {
                synchronized (this) {
                    result.count = items.size();
                    result.values = items;
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. itemsFiltered is reassigned before clear(), so clear()
            // empties the adapter's original list and then refills it with the same Items, keeping
            // getCount in step with itemsFiltered.
            itemsFiltered = (ArrayList<Item>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = itemsFiltered.size(); i < l; i++)
                add(itemsFiltered.get(i));
            notifyDataSetInvalidated();
        }
    }

    /**
     * Caches the four row views so findViewById runs once per inflated row; the two text colors
     * are set once here.
     */
    private class CheeseViewHolder {
        private TextView txt_name;
        private ImageView image;
        private TextView txt_number;
        private CheckBox checkBox;

        private CheeseViewHolder(View view) {
            txt_name = (TextView) view.findViewById(R.id.file_name);
            image = (ImageView) view.findViewById(R.id.Play_list_image);
            txt_number = (TextView) view.findViewById(R.id.txt_number);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            txt_name.setTextColor(context.getResources().getColor(R.color.colorWave));
            txt_number.setTextColor(context.getResources().getColor(R.color.color_sab_ketegory));
        }

        /**
         * The checkbox shows the ignore flag and txt_number shows the package name.
         */
        void build(String title, Drawable icon, String packageName, boolean ignore) {
            txt_name.setText(title);
            txt_number.setText(packageName);
            checkBox.setChecked(ignore);
            image.setImageDrawable(icon);
        }
    }

}
