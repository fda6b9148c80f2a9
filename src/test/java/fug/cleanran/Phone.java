package fug.cleanran;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the phone's part under Robolectric and no more. The phone gets this machine's
 * available memory and the store's billing service, then mActivity starts as the launcher starts
 * it, its clear finishes and the screen's text is printed. Run: mvn -q test -Dtest=Phone
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) {
                // Registered before launch so that a bind made while the screen starts finds the
                // service.
                registerStore();
                // MemAvailable is given in kB; stripping non-digits leaves the number, e.g.
                // "MemAvailable: 8000000 kB" becomes 8_192_000_000 bytes.
                launch(Long.parseLong(line.replaceAll("\\D", "")) * 1024);
                System.out.println(mActivity.textView.getText() + "\n[" + mActivity.btn_ok.getText() + "]");
            }
        }
    }

    /** Starts mActivity as the launcher does on a phone running the app and the other processes. */
    static mActivity launch(long availMem, RunningAppProcessInfo... others) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        setAvailMem(availMem);
        List<RunningAppProcessInfo> processes = new ArrayList<>(Arrays.asList(others));
        // Added last with pid 101, which the tests treat as the app's own and check is never
        // killed.
        processes.add(new RunningAppProcessInfo(app.getPackageName(), 101, null));
        activityManager().setProcesses(processes);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        mActivity screen = Robolectric.buildActivity(mActivity.class, launcher).setup().get();
        // btn_ok turning visible is the only sign checked that the clear has finished.
        settle(() -> mActivity.btn_ok.getVisibility() == View.VISIBLE);
        return screen;
    }

    static void setAvailMem(long availMem) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = availMem;
        activityManager().setMemoryInfo(memory);
    }

    static ShadowActivityManager activityManager() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    /** Google Play's billing service, bound as a phone with the store app binds it. */
    static void registerStore() {
        Context app = RuntimeEnvironment.getApplication();
        // A bind reaches this service only for an intent matching this action and package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService(app));
    }

    /** Runs the main thread's messages until the background work has handed back its result. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // Ten seconds at most; the condition is checked first, so a result already in returns
        // without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not settle");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives background threads time to post their result to the main looper.
            Thread.sleep(10);
        }
    }
}
