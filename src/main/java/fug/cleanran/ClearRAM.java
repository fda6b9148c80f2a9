/*
 * Measures memory, stops other apps' services, tasks and processes that are not on the ignore
 * list, then measures again and reports the result. Mode 0 reports to mActivity as three labelled
 * lines of total, freed and free memory, plus the RAM_PERSENT, RAM_ALL and RAM_FREE fields. Mode 1
 * returns the free percentage as a string for Settings' wave view and labels. onPreExecute,
 * doInBackground and onPostExecute each choose their branch by the same test of mode and of the
 * target screen's static context. Names containing com.android, com.sec.android or com.samsung are
 * skipped, as is any name in the list read through LoadSaveListIgnor.
 */
package fug.cleanran;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The String params are not read; the String result goes to onPostExecute.
 */
public class ClearRAM extends AsyncTask<String, Void, String> {
    Context context;
    int mode;
    /**
     * Formatted total, free and freed amounts; they are fields because onPostExecute reads
     * lastValue and freeValue in mode 1.
     */
    String lastValue = "";
    String freeValue = "";
    String freeValue_cl="";

    public ClearRAM(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the work starts: mode 0 marks clearing as in progress, and
        // mode 1 fills the wave view to 100.
        if (mActivity.context != null & mode == 0) {
            mActivity.isClearsEnabled = true;
        } else if (Settings.context != null & mode == 1) {
            Settings.mWaveLoadingView.setProgressValue(100);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Free memory in bytes from availMem, before (doubleLongFree) and after (ClearFree) the
        // kill passes.
        double doubleLongFree = 0, ClearFree = 0;
        double lastValueD = 0, freeValueD = 0;
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        RandomAccessFile reader = null;
        try {
            // The outer catch covers opening the file and the inner one covers reading it. If
            // opening fails, lastValue stays "" and lastValueD stays 0.
            reader = new RandomAccessFile("/proc/meminfo", "r");
            try {
                // The last number on the first line of /proc/meminfo is the total memory in kB
                String load = reader.readLine();
                // Each match overwrites value, so "MemTotal: 3809124 kB" leaves "3809124". A line
                // with no digits leaves "", and parseDouble then throws NumberFormatException,
                // which neither catch handles.
                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(load);
                String value = "";
                while (m.find()) {
                    value = m.group(1);
                }
                reader.close();
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(memoryInfo);
                doubleLongFree = memoryInfo.availMem;
                lastValueD = Double.parseDouble(value);
                // Each unit step divides by 1024 and the largest unit above 1 wins: 3809124 kB
                // gives mb 3719.85 and gb 3.63, so "3.63 GB".
                double gb = lastValueD / 1024 / 1024;
                double tb = lastValueD / 1024 / 1024 / 1024;
                double mb = lastValueD / 1024;
                if (tb > 1) {
                    lastValue = twoDForm.format(tb).concat(" TB");
                } else {
                    if (gb > 1) {
                        lastValue = twoDForm.format(gb).concat(" GB");
                    } else {
                        if (mb > 1) {
                            lastValue = twoDForm.format(mb).concat(" MB");
                        } else {
                            lastValue = twoDForm.format(lastValueD).concat(" KB");
                        }
                    }
                }
                // availMem is in bytes, so it is first divided by 1000 into kB, as after cleaning.
                gb = doubleLongFree / 1000 / 1024 / 1024;
                // Example: availMem of 1500000000 bytes gives 1500000 kB, mb 1464.84 and gb 1.43,
                // so "1.43 GB".
                tb = doubleLongFree / 1000 / 1024 / 1024 / 1024;
                mb = doubleLongFree / 1000 / 1024;
                if (tb > 1) {
                    freeValue = twoDForm.format(tb).concat(" TB");
                } else {
                    if (gb > 1) {
                        freeValue = twoDForm.format(gb).concat(" GB");
                    } else {
                        if (mb > 1) {
                            freeValue = twoDForm.format(mb).concat(" MB");
                        } else {
                            freeValue = twoDForm.format(doubleLongFree / 1000).concat(" KB");
                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Logs the values measured before cleaning.
        Log.e("RAM", "Total: " + lastValue + " Free: " + freeValue);
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ItemIgnore> listIgnore = LoadSaveListIgnor.LoadList(context);
        // An empty saved list is seeded with this app's own package name and saved, so the passes
        // below never stop this app by that entry.
        if (listIgnore.size() == 0) {
            listIgnore.add(new ItemIgnore("fug.cleanran"));
            LoadSaveListIgnor.SaveList(context, listIgnore);
        }
        // 999999 is the maximum number of entries requested.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = mActivityManager.getRunningServices(999999);
        if (runningServiceInfos != null) {
            for (int i = 0; i < runningServiceInfos.size(); i++) {
                Boolean is_ignore = false;
                for (int i_1 = 0; i_1 < listIgnore.size(); i_1++) {
                    // Services are matched by comparing the saved names with the service's class
                    // name.
                    if (listIgnore.get(i_1).getName().equals(runningServiceInfos.get(i).service.getClassName())) {
                        is_ignore = true;
                    }
                }
                // contains() skips a package with any of the three strings anywhere in its name.
                // Each remaining service gets killProcess, SIGNAL_KILL and killBackgroundProcesses
                // on its package.
                if (!is_ignore & !runningServiceInfos.get(i).service.getPackageName().contains("com.android") & !runningServiceInfos.get(i).service.getPackageName().contains("com.sec.android") & !runningServiceInfos.get(i).service.getPackageName().contains("com.samsung")) {
                    android.os.Process.killProcess(runningServiceInfos.get(i).pid);
                    android.os.Process.sendSignal(runningServiceInfos.get(i).pid, android.os.Process.SIGNAL_KILL);
                    mActivityManager.killBackgroundProcesses(runningServiceInfos.get(i).service.getPackageName());
                    Log.i("Services", runningServiceInfos.get(i).service.getClassName()+ " Pid:"+ runningServiceInfos.get(i).pid);
                }
            }
        }
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(999999);
        if (runningTaskInfos != null) {
            for (int i = 0; i < runningTaskInfos.size(); i++) {
                Boolean is_ignore = false;
                for (int i_1 = 0; i_1 < listIgnore.size(); i_1++) {
                    // Tasks are matched by the package name of their top activity.
                    if (listIgnore.get(i_1).getName().equals(runningTaskInfos.get(i).topActivity.getPackageName())) {
                        is_ignore = true;
                    }
                }
                if (!is_ignore & !runningTaskInfos.get(i).topActivity.getPackageName().contains("com.android") & !runningTaskInfos.get(i).topActivity.getPackageName().contains("com.sec.android") & !runningTaskInfos.get(i).topActivity.getPackageName().contains("com.samsung")) {
                    mActivityManager.killBackgroundProcesses(runningTaskInfos.get(i).topActivity.getPackageName());
                    android.os.Process.killProcess(runningTaskInfos.get(i).id);
                    android.os.Process.sendSignal(runningTaskInfos.get(i).id, android.os.Process.SIGNAL_KILL);
                    Log.i("Tasks", runningTaskInfos.get(i).topActivity.getPackageName() + " Pid:"+ runningTaskInfos.get(i).id);
                }
            }
        }
        for (ActivityManager.RunningAppProcessInfo process : mActivityManager.getRunningAppProcesses()) {

            Boolean is_ignore = false;
            for (int i_1 = 0; i_1 < listIgnore.size(); i_1++) {
                // Processes are matched by process name, which is often the package name.
                if (listIgnore.get(i_1).getName().equals(process.processName)) {
                    is_ignore = true;
                }
            }
            if (!is_ignore & !process.processName.contains("com.android") & !process.processName.contains("com.sec.android") & !process.processName.contains("com.samsung")) {
                Log.e("Proccess", process.processName + " : " + process.pid);
                android.os.Process.killProcess(process.pid);
                android.os.Process.sendSignal(process.pid, android.os.Process.SIGNAL_KILL);
                mActivityManager.killBackgroundProcesses(process.processName);
                Log.e("RAM Kill", process.processName);

            }
        }
        // Second measurement after the kill passes, parsed the same way; lastValue is recomputed
        // from it.
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            try {
                String load = reader.readLine();
                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(load);
                String value = "";
                while (m.find()) {
                    value = m.group(1);
                }
                reader.close();
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(memoryInfo);
                ClearFree = memoryInfo.availMem;
                lastValueD = Double.parseDouble(value);
                double gb = lastValueD / 1024 / 1024;
                double tb = lastValueD / 1024 / 1024 / 1024;
                double mb = lastValueD / 1024;
                if (tb > 1) {
                    lastValue = twoDForm.format(tb).concat(" TB");
                } else {
                    if (gb > 1) {
                        lastValue = twoDForm.format(gb).concat(" GB");
                    } else {
                        if (mb > 1) {
                            lastValue = twoDForm.format(mb).concat(" MB");
                        } else {
                            lastValue = twoDForm.format(lastValueD).concat(" KB");
                        }

                    }
                }
                // Freed memory is the later availMem minus the earlier one. Before 1.5e9 and after
                // 1.8e9 bytes gives 300000 kB, mb 292.97 and gb 0.29, so "292.97 MB". If free
                // memory fell, the difference is negative and lands in the KB branch.
                double mbcl = (ClearFree-doubleLongFree) / 1000 / 1024;
                double gbcl = (ClearFree-doubleLongFree) / 1000 / 1024 / 1024;
                double tbcl = (ClearFree-doubleLongFree) / 1000 / 1024 / 1024 / 1024;
                if (tbcl > 1) {
                    freeValue_cl = twoDForm.format(tbcl).concat(" TB");
                } else {
                    if (gbcl > 1) {
                        freeValue_cl = twoDForm.format(gbcl).concat(" GB");
                    } else {
                        if (mbcl > 1) {
                            freeValue_cl = twoDForm.format(mbcl).concat(" MB");
                        } else {
                            freeValue_cl = twoDForm.format((ClearFree-doubleLongFree) / 1000).concat(" KB");
                        }

                    }
                }
                // Free memory in kB, on the same scale as lastValueD from meminfo, so the two can
                // form a percentage.
                freeValueD = ClearFree / 1000;
                gb = ClearFree / 1000 / 1024 / 1024;
                tb = ClearFree / 1000 / 1024 / 1024 / 1024;
                mb = ClearFree / 1000 / 1024;
                if (tb > 1) {
                    freeValue = twoDForm.format(tb).concat(" TB");
                } else {
                    if (gb > 1) {
                        freeValue = twoDForm.format(gb).concat(" GB");
                    } else {
                        if (mb > 1) {
                            freeValue = twoDForm.format(mb).concat(" MB");
                        } else {
                            freeValue = twoDForm.format(freeValueD).concat(" KB");
                        }

                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Log.e("RAM", "Total: " + lastValue + " Free: " + freeValue);
        // Example: freeValueD 1800000 of lastValueD 3809124 gives 180000000 / 3809124 = 47
        // percent.
        if (mActivity.context != null & mode == 0) {
            // The cast binds before the multiplication, so freeValueD is truncated to long and then
            // multiplied by 100. Integer division then rounds the result down. A lastValueD of 0
            // would throw ArithmeticException.
            mActivity.RAM_PERSENT = (int) (((long) freeValueD * 100) / (long) lastValueD);
            // RAM_ALL and RAM_FREE hold the after-cleaning strings; the returned text puts total,
            // freed and free on separate lines with labels from string resources.
            mActivity.RAM_ALL = lastValue;
            mActivity.RAM_FREE = freeValue;
            String text = context.getString(R.string.ram_total) + " " +lastValue+" \n"+context.getString(R.string.ram_clear) + " " +freeValue_cl+" \n"+ context.getString(R.string.ram_free) + " " +freeValue;
            return text;
        } else if (Settings.context != null & mode == 1) {
            // Same percentage as a decimal string, which onPostExecute parses back.
            return "" + ((long) freeValueD * 100) / (long) lastValueD;
        }
        // Returned when neither branch applies; onPostExecute repeats the same tests.
        return null;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Clears the busy flag, shows the OK button and puts the report text in the view.
        if (mActivity.context != null & mode == 0) {
            mActivity.isClearsEnabled = false;
            mActivity.btn_ok.setVisibility(View.VISIBLE);
            mActivity.textView.setText(result);
        } else if (Settings.context != null & mode == 1) {
            // The wave level is the free percentage and the center title shows the used share: 47
            // gives level 47 and "53%".
            Settings.mWaveLoadingView.setProgressValue(Integer.parseInt(result));
            Settings.mWaveLoadingView.setCenterTitle((100 - Integer.parseInt(result)) + "%");
            Settings.ramAll.setText(context.getString(R.string.ram_total) + " " + lastValue);
            Settings.ramFree.setText(context.getString(R.string.ram_free) + " " + freeValue);
        }
    }

}
