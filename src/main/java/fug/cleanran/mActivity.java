/*
 * Opening screen. On creation it runs ClearRAM(context, 0), makes the status and navigation bars
 * translucent on API 19+, and offers buttons to open the store page, open Settings or close. The
 * static RAM_ALL, RAM_FREE and RAM_PERSENT are read when Settings is opened and passed to it as
 * intent extras. Static context, textView and btn_ok refer to the most recently created instance.
 */
package fug.cleanran;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class mActivity extends Activity {

    static Context context;
    /**
     * Stays 0 until assigned. Settings shows 100 minus this value as its title.
     */
    public static int RAM_PERSENT = 0;
    public static String RAM_ALL = "";
    public static String RAM_FREE = "";
    static TextView btn_ok,textView;

    static boolean isClearsEnabled=false;

    ImageView btn_go_to_market,btn_settings;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);
        context = this; //контекст для использования глобально
        activity =this;
        textView = (TextView) findViewById(R.id.textView);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        // Hidden at start; while invisible it cannot be tapped to close the screen.
        btn_ok.setVisibility(View.INVISIBLE);
        btn_go_to_market =(ImageView)  findViewById(R.id.btn_go_to_market);
        //START GO TO GOOGLE PLAY
        btn_go_to_market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the app's own store listing. If no installed app handles the market
                    // scheme, ActivityNotFoundException shows a toast instead.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=fug.cleanran"));

                    startActivity(goToMarket);
                }catch (ActivityNotFoundException e){
                    Toast.makeText(context,"Play Google not found",Toast.LENGTH_SHORT).show();
                }

            }
        }); //END GO TO GOOGLE PLAY
        //START SETTINGS
        btn_settings = (ImageView)  findViewById(R.id.btn_settings);
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, Settings.class);
                // Extras are localized labels followed by a space and the stored value, for
                // example the ram_total text, then " ", then RAM_ALL. finish follows, so Settings
                // replaces this screen rather than stacking on it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(PrefsName.RAM_ALL,getString(R.string.ram_total)+" "+ mActivity.RAM_ALL);
                intent.putExtra(PrefsName.RAM_FREE,getString(R.string.ram_free)+" "+ mActivity.RAM_FREE);
                intent.putExtra(PrefsName.RAM_PERSENT,mActivity.RAM_PERSENT);
                startActivity(intent);
                finish();




            }
        });//END SETTINGS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 21+ finishAndRemoveTask also removes the task from recents; older
                // versions can only finish.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
            }
        });
        // Settings calls ClearRAM with 1, here it is 0.
        ClearRAM clearRAM = new ClearRAM(context,0);
        clearRAM.execute();



    }

    @Override
    public void finish() {
        super.finish();
        // Plays the push-down animation on every close, including the one that follows opening
        // Settings.
        overridePendingTransition( R.anim.push_down_in,R.anim.push_down_out);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matches btn_ok: the first back press closes the screen and removes the task on API 21+,
        // and repeats fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onStart() {
        super.onStart();
        overridePendingTransition( R.anim.push_down_in,R.anim.push_down_out);
    }


}
