/*
 * Drives the Settings screen as a user reaches it. open() launches the main screen, taps its
 * settings button and builds Settings from the intent that tap started, so the RAM extras arrive
 * as they would on a phone. It then waits for the billing inventory and the progress bar. Tests
 * then read Settings' static views, tick ignore boxes, run clears through clear(), drag the list
 * and press buy, and check the ignore list that LoadSaveListIgnor reads back and the intents
 * started for purchases.
 */
package fug.cleanran;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Context app = RuntimeEnvironment.getApplication();

    /** Opens Settings as a user does, from the main screen's settings button once its clear is done. */
    Settings open(RunningAppProcessInfo... others) throws Exception {
        mActivity main = Phone.launch(2_097_152_000L, others);
        main.findViewById(R.id.btn_settings).performClick();
        // Building Settings from the started intent carries the main screen's RAM extras into it.
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A one-element array is used because the lambda can capture only effectively final
        // locals.
        boolean[] inventoryLoaded = {false};
        Settings.inventory.whenLoaded(products -> inventoryLoaded[0] = true);
        // The wait ends only once the inventory callback has run and the progress bar is gone.
        Phone.settle(() -> inventoryLoaded[0] && Settings.progressBar.getVisibility() == View.GONE);
        return settings;
    }

    void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the app a label without a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    static View row(int position) {
        // With no convertView, each call inflates a fresh row that shows the adapter's item as it
        // is at that moment.
        return Settings.listView.getAdapter().getView(position, null, Settings.listView);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void openingShowsTheCircleAndLabelsFromTheMainScreen() throws Exception {
        open();
        assertTrue(mActivity.RAM_PERSENT > 0);
        assertEquals(mActivity.RAM_PERSENT, Settings.mWaveLoadingView.getProgressValue());
        // For example, with RAM_PERSENT 30 the circle fills to 30 and its title reads 70%.
        assertEquals((100 - mActivity.RAM_PERSENT) + "%", Settings.mWaveLoadingView.getCenterTitle());
        assertEquals("Total: " + mActivity.RAM_ALL, Settings.ramAll.getText().toString());
        assertEquals("Free: 2 GB", Settings.ramFree.getText().toString());
    }

    @Test
    public void appListShowsInstalledAppsByNameWithTheirIgnoreBoxes() throws Exception {
        install("com.example.zeta", "Zeta");
        install("com.example.alpha", "alpha");
        install("com.android.settings", "Android settings");
        LoadSaveListIgnor.SaveList(app, new ArrayList<>(Arrays.asList(new ItemIgnore("fug.cleanran"), new ItemIgnore("com.example.zeta"))));
        open();
        // com.android.settings is installed, but the list is expected to leave it out, which gives
        // two rows.
        assertEquals(2, Settings.listView.getAdapter().getCount());
        View alpha = row(0), zeta = row(1);
        // The order follows ListComparator's collation, which puts alpha before Zeta.
        // String.compareTo would put Zeta first, since 'Z' is 90 and 'a' is 97.
        assertEquals("alpha", text(alpha, R.id.file_name));
        assertEquals("com.example.alpha", text(alpha, R.id.txt_number));
        assertFalse(((CheckBox) alpha.findViewById(R.id.checkBox)).isChecked());
        assertEquals("Zeta", text(zeta, R.id.file_name));
        // Zeta is ticked because its package was saved in the ignore list before opening.
        assertTrue(((CheckBox) zeta.findViewById(R.id.checkBox)).isChecked());
        ImageView icon = alpha.findViewById(R.id.Play_list_image);
        assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, Settings.listView.getVisibility());
    }

    @Test
    public void paidIgnoreBoxKeepsTheAppFromTheNextClear() throws Exception {
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        open(new RunningAppProcessInfo("com.example.alpha", 401, null), new RunningAppProcessInfo("com.example.beta", 402, null));
        // The clear run during opening already killed 401 and 402, so the record is wiped before
        // the clear under test.
        ShadowProcess.clearKilledProcesses();
        // BUY is a static flag. Setting it after open makes the clicks below act as paid, whatever
        // opening left in it.
        Settings.BUY = true;
        row(0).findViewById(R.id.checkBox).performClick();
        // Alpha is at index 1 because index 0 holds the app's own seeded entry.
        assertEquals("com.example.alpha", LoadSaveListIgnor.LoadList(app).get(1).getName());
        row(0).findViewById(R.id.checkBox).performClick();
        assertEquals(1, LoadSaveListIgnor.LoadList(app).size());
        // A third tick leaves alpha ignored when the circle tap clears.
        row(0).findViewById(R.id.checkBox).performClick();
        clear(1_048_576_000L, () -> Settings.mWaveLoadingView.performClick());
        assertTrue(ShadowProcess.wasKilled(402));
        assertFalse(ShadowProcess.wasKilled(401));
    }

    /** Sets the memory that the clear will find, runs the given tap and waits out the clear. */
    void clear(long availMem, Runnable tap) throws Exception {
        // The new figure must be set before the tap, because the clear reads it.
        Phone.setAvailMem(availMem);
        tap.run();
        // Right after the tap the circle should sit at 100 until the clear's result arrives.
        assertEquals(100, Settings.mWaveLoadingView.getProgressValue());
        // Advancing the main looper's clock by a second runs delayed posts before the wait begins.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // A progress value other than 100 marks the clear's new figure.
        Phone.settle(() -> Settings.mWaveLoadingView.getProgressValue() != 100);
    }

    @Test
    public void clearButtonAndCircleTapShowTheNewShares() throws Exception {
        open();
        // The first line of /proc/meminfo is MemTotal in kB, so this test needs a Linux host.
        long totalKb = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", ""));
        View button = Settings.btn_clear;
        clear(1_572_864_000L, () -> {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            assertEquals(R.drawable.stroke_btn_press, shadowOf(button.getBackground()).getCreatedFromResId());
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertEquals(R.drawable.stroke_btn, shadowOf(button.getBackground()).getCreatedFromResId());
        });
        // 1,572,864,000 bytes are 1,572,864 thousand-byte units. With a MemTotal of 8,000,000 the
        // share is 157,286,400 / 8,000,000 = 19 after integer division, and the title reads 81%.
        int share = (int) (1_572_864 * 100 / totalKb);
        assertEquals(share, Settings.mWaveLoadingView.getProgressValue());
        assertEquals((100 - share) + "%", Settings.mWaveLoadingView.getCenterTitle());
        assertEquals("Total: " + mActivity.RAM_ALL, Settings.ramAll.getText().toString());
        // 1,572,864 / 1024 = 1536, and 1536 / 1024 = 1.5.
        assertEquals("Free: 1.5 GB", Settings.ramFree.getText().toString());
        clear(512_000_000L, () -> Settings.mWaveLoadingView.performClick());
        // 512,000,000 / 1000 / 1024 is exactly 500.
        assertEquals("Free: 500 MB", Settings.ramFree.getText().toString());
    }

    @Test
    public void typingFiltersTheListByPackageName() throws Exception {
        install("com.example.notes", "Memo");
        install("org.sample.music", "Notes Player");
        open();
        ListAdapter adapter = Settings.listView.getAdapter();
        Settings.BUY = true;
        // Row 0 is Memo, which sorts before Notes Player, so com.example.notes is the app that
        // gets ticked.
        row(0).findViewById(R.id.checkBox).performClick();
        // NOTES matches com.example.notes but not org.sample.music, even though that app is
        // labelled Notes Player. Matching is therefore expected on the package name, ignoring
        // case.
        Settings.listView.setFilterText("NOTES");
        // The filter publishes its result later, so the test waits on the count.
        Phone.settle(() -> adapter.getCount() == 1);
        assertEquals("com.example.notes", ((Item) adapter.getItem(0)).getPackageName());
        // The tick carries into the filtered list's item.
        assertTrue(((Item) adapter.getItem(0)).getIgnor());
        Settings.listView.clearTextFilter();
        Phone.settle(() -> adapter.getCount() == 2);
        // After the filter is cleared, a freshly built row still shows the tick.
        assertTrue(((CheckBox) row(0).findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void draggingTheListFoldsAndUnfoldsTheTopPanel() throws Exception {
        Settings settings = open();
        // The LayoutParams are read once, so the assertions hold only while Settings changes these
        // same objects.
        RelativeLayout.LayoutParams top = (RelativeLayout.LayoutParams) settings.findViewById(R.id.topPanel).getLayoutParams();
        RelativeLayout.LayoutParams circle = (RelativeLayout.LayoutParams) Settings.mWaveLoadingView.getLayoutParams();
        // A 30 px upward drag moves the top panel up 30 px and shrinks the circle by the same 30
        // px.
        drag(300, 290, 280, 270);
        assertEquals(-30, top.topMargin);
        assertEquals(settings.dpToPx(110) - 30, circle.height);
        // A 200 px upward drag goes past the fold: the circle stops at 60 dp and the RAM label
        // fades out fully.
        drag(300, 100);
        assertTrue(top.topMargin < 0);
        assertEquals(settings.dpToPx(60), circle.height);
        assertEquals(0f, Settings.ramAll.getAlpha(), 0);
        // A 300 px downward drag restores the panel, the 110 dp circle and full opacity.
        drag(100, 400);
        assertEquals(0, top.topMargin);
        assertEquals(settings.dpToPx(110), circle.height);
        assertEquals(1f, Settings.ramAll.getAlpha(), 0);
    }

    /** Puts a finger down at the first y, moves it through the others and lifts it at the last. */
    static void drag(float... ys) {
        // Every event shares one time stamp and an x of 10; only y changes.
        long now = SystemClock.uptimeMillis();
        Settings.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            Settings.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, ys[i], 0));
        }
        Settings.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, ys[ys.length - 1], 0));
    }

    @Test
    public void backClosesSettings() throws Exception {
        Settings settings = open();
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void openingUnpaidShowsTheBuyButton() throws Exception {
        // The registered billing service owns no purchases, so opening is expected to turn BUY off
        // even though the test set it on.
        Phone.registerStore();
        Settings.BUY = true;
        open();
        assertFalse(Settings.BUY);
        assertEquals(View.VISIBLE, Settings.btn_buy.getVisibility());
        assertEquals(View.VISIBLE, Settings.listView.getVisibility());
    }

    @Test
    public void buyButtonStartsThePurchaseScreen() throws Exception {
        Phone.registerStore();
        open();
        Settings.btn_buy.performClick();
        Intent purchase = purchaseScreen();
        assertEquals(PrefsName.BUY_FULL, purchase.getStringExtra("sku"));
    }

    Intent purchaseScreen() throws Exception {
        // The purchase screen starts from the billing service's PendingIntent rather than straight
        // from the click. The wait therefore uses peek, which leaves the intent queued, before get
        // takes it.
        Phone.settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void unpaidIgnoreBoxStartsThePurchaseAndStaysUnticked() throws Exception {
        install("com.example.alpha", "Alpha");
        Phone.registerStore();
        open();
        CheckBox box = row(0).findViewById(R.id.checkBox);
        box.performClick();
        // An unpaid tick is expected to undo itself, start the purchase and leave the ignore list
        // with only its seeded entry.
        assertFalse(box.isChecked());
        assertEquals(PrefsName.BUY_FULL, purchaseScreen().getStringExtra("sku"));
        assertEquals(1, LoadSaveListIgnor.LoadList(app).size());
    }
}
