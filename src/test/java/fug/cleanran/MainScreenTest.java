/*
 * Checks the main screen under Robolectric. Each test fills the shadow ActivityManager with
 * processes, services, tasks and free memory, starts mActivity through Phone.launch and then reads
 * the screen text, the pids recorded by ShadowProcess and the ignore list that LoadSaveListIgnor
 * reads back. Phone.launch waits until btn_ok is visible, and it always adds the app itself as pid
 * 101, so a test's own processes use other pids.
 */
package fug.cleanran;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Context app = RuntimeEnvironment.getApplication();
    ShadowActivityManager activityManager = Phone.activityManager();

    @Test
    public void openingFreesMemory() throws Exception {
        // Pid 102 is com.android.phone and 103 an ordinary app; with the app's own pid 101, only
        // 103 is expected to be killed.
        Phone.launch(2_097_152_000L, new RunningAppProcessInfo("com.android.phone", 102, null), new RunningAppProcessInfo("com.example.game", 103, null));
        // Cleared stays 0 KB because the shadow reports the same availMem after the kills.
        // 2,097,152,000 bytes show as 2 GB, which fits dividing by 1000 and then twice by 1024:
        // 2,097,152, then 2048, then 2.
        assertTrue(mActivity.textView.getText().toString().matches("Total: [\\d.]+ [KMGT]B \nCleared: 0 KB \nFree: 2 GB"));
        assertTrue(ShadowProcess.wasKilled(103));
        assertFalse(ShadowProcess.wasKilled(101) || ShadowProcess.wasKilled(102));
        // ShadowActivityManager keeps the last package passed to killBackgroundProcesses.
        assertEquals("com.example.game", activityManager.getBackgroundPackage());
        // After the first launch, the ignore list holds the app's own package at index 0.
        assertEquals("fug.cleanran", LoadSaveListIgnor.LoadList(app).get(0).getName());
    }

    @Test
    public void freeMemoryUnderOneMegabyteShowsItsOwnKilobytes() throws Exception {
        Phone.launch(512_000L);
        assertTrue(mActivity.textView.getText().toString().endsWith("Free: 512 KB"));
    }

    @Test
    public void servicesAndTasksAreClearedUnlessIgnoredOrSystem() throws Exception {
        // The second entry is a service's full class name rather than a package, and service()
        // below builds exactly that name for the music Player.
        LoadSaveListIgnor.SaveList(app, new ArrayList<>(Arrays.asList(new ItemIgnore("fug.cleanran"), new ItemIgnore("com.example.music.Player"))));
        activityManager.setServices(Arrays.asList(service("com.example.music", "Player", 201),
                service("com.example.mail", "Sync", 202), service("com.samsung.clock", "Alarm", 203)));
        ActivityManager.RunningTaskInfo maps = new ActivityManager.RunningTaskInfo(), gallery = new ActivityManager.RunningTaskInfo();
        maps.id = 301;
        maps.topActivity = new ComponentName("com.example.maps", "com.example.maps.Main");
        gallery.id = 302;
        gallery.topActivity = new ComponentName("com.sec.android.gallery", "com.sec.android.gallery.Main");
        activityManager.setTasks(Arrays.asList(maps, gallery));
        Phone.launch(2_097_152_000L);
        // Task ids are checked through ShadowProcess like pids. The mail service and the maps task
        // should go, while the ignored Player and the com.samsung and com.sec.android packages
        // stay.
        assertTrue(ShadowProcess.wasKilled(202) && ShadowProcess.wasKilled(301));
        assertFalse(ShadowProcess.wasKilled(201) || ShadowProcess.wasKilled(203) || ShadowProcess.wasKilled(302));
    }

    /**
     * Joins the package, a dot and the name, so ("com.example.music", "Player") gives
     * com.example.music.Player.
     */
    static ActivityManager.RunningServiceInfo service(String packageName, String name, int pid) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(packageName, packageName + "." + name);
        service.pid = pid;
        return service;
    }

    @Test
    public void anUnreadableIgnoreListIsSeededAfresh() throws Exception {
        // FileOutputStream creates no parent folders, so List must exist before Ignor.dat is
        // written.
        app.getFilesDir().toPath().resolve("List").toFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(app.getFilesDir() + "/List/Ignor.dat")) {
            file.write("not a list".getBytes());
        }
        Phone.launch(2_097_152_000L);
        // The unreadable bytes are expected to be replaced by the one-entry seed list.
        assertEquals(1, LoadSaveListIgnor.LoadList(app).size());
    }

    @Test
    public void okAndBackCloseTheApp() throws Exception {
        mActivity screen = Phone.launch(2_097_152_000L);
        mActivity.btn_ok.performClick();
        assertTrue(screen.isFinishing());
        // A finished activity is not reused, so Back is tried on a second launch.
        screen = Phone.launch(2_097_152_000L);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storeButtonOpensTheStoreOrSaysItIsMissing() throws Exception {
        mActivity screen = Phone.launch(2_097_152_000L);
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, as it would on a phone without the store, and the app should
        // answer with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.btn_go_to_market).performClick();
        assertEquals("Play Google not found", ShadowToast.getTextOfLatestToast());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fug.cleanran"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Details";
        // Once a resolver is registered for the market URI, the same tap starts the store.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        screen.findViewById(R.id.btn_go_to_market).performClick();
        assertEquals(market.getData(), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void settingsButtonOpensSettingsWithTheRamFigures() throws Exception {
        mActivity screen = Phone.launch(2_097_152_000L);
        screen.findViewById(R.id.btn_settings).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        assertEquals("Total: " + mActivity.RAM_ALL, settings.getStringExtra(PrefsName.RAM_ALL));
        assertEquals("Free: 2 GB", settings.getStringExtra(PrefsName.RAM_FREE));
        assertTrue(mActivity.RAM_PERSENT > 0);
        // RAM_PERSENT is checked as positive first, so a missing extra, which would read as
        // getIntExtra's default of -1, cannot pass.
        assertEquals(mActivity.RAM_PERSENT, settings.getIntExtra(PrefsName.RAM_PERSENT, -1));
        assertTrue(screen.isFinishing());
    }
}
