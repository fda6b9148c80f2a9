/*
 * Builds the app list for the Settings screen in the background. onPreExecute hides the list,
 * shows the progress bar and loads the saved ignore names into itemsIgnore. doInBackground turns
 * each installed application, except this app and names containing com.android, com.sec.android or
 * com.samsung, into an Item with its label, icon and ignore flag. onPostExecute sorts them with
 * ListComparator, wraps them in a new AdapterApp and swaps the progress bar back for the list.
 */
package fug.cleanran;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListApp extends AsyncTask<String, Void, String> {
    Context context;
    String TAG = "ListApp";
    List<ApplicationInfo> packages;
    /**
     * Static; filled on the UI thread in onPreExecute, which AsyncTask runs before doInBackground
     * reads it.
     */
    public static List<ItemIgnore> itemsIgnore = new ArrayList<>();
    List<Item> items = new ArrayList<>();

    public ListApp(Context context) {
        this.context = context;
    }

    public String applicationLabel(PackageManager pm, ApplicationInfo ai) {
        return pm.getApplicationLabel(ai).toString();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (Settings.listView != null) {
            Settings.listView.setVisibility(View.GONE);
        }
        if (Settings.progressBar != null) {
            Settings.progressBar.setVisibility(View.VISIBLE);
        }
        itemsIgnore = LoadSaveListIgnor.LoadList(context);
    }

    @Override
    protected String doInBackground(String... params) {
        PackageManager packageManager = context.getPackageManager();
        packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (!packageInfo.packageName.equals("fug.cleanran") & !packageInfo.packageName.contains("com.android") & !packageInfo.packageName.contains("com.sec.android") & !packageInfo.packageName.contains("com.samsung")) {
                String appName = applicationLabel(packageManager, packageInfo);
                // The icon is read from an android.resource URI built from the package and its
                // icon resource id; an IOException falls back to the launcher icon.
                Uri path = Uri.parse("android.resource://" + packageInfo.packageName + "/" + packageInfo.icon);
                Drawable image;
                Boolean ignore = false;
                // The flag is set when any saved name equals the package name exactly.
                for (int i = 0; i < itemsIgnore.size(); i++) {
                    if (itemsIgnore.get(i).getName().equals(packageInfo.packageName)) {
                        ignore = true;
                    }
                }
                try (InputStream stream = context.getContentResolver().openInputStream(path)) {
                    image = Drawable.createFromStream(stream, path.toString());
                } catch (IOException e) {
                    image = context.getResources().getDrawable(R.drawable.ic_launcher);
                }
                items.add(new Item(appName, image, packageInfo.packageName, ignore));

            }
        }
        // The result is unused; the items field carries the output to onPostExecute.
        return null;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Collections.sort(items, new ListComparator(context));
        // The adapter gets the sorted items list itself as its shown list.
        AdapterApp adapterApp = new AdapterApp(context, R.layout.row_main_menu_list, items);
        if (Settings.listView != null) {
            Settings.listView.setAdapter(adapterApp);
            Settings.listView.setVisibility(View.VISIBLE);
        }
        if (Settings.progressBar != null) {
            Settings.progressBar.setVisibility(View.GONE);
        }
    }

}
