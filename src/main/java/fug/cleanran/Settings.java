/*
 * Builds the settings screen. It shows a wave circle with memory use, memory totals passed in by
 * the launching intent, a clear button, a list whose drags shrink or grow the top panel and
 * circle, and in-app billing for the single product PrefsName.BUY_FULL. onCreate wires every view,
 * stores the activity in the static context, starts checkout, loads the inventory and launches
 * ListApp. Checkout, inventory, btn_buy and most views are static so the nested listeners and
 * InventoryClickListener can reach them, and they hold the objects of the latest onCreate.
 * Checkout must be started in onCreate before StartInventory or purchase run, and it is stopped in
 * onDestroy.
 */
package fug.cleanran;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Products;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;
import org.solovyev.android.checkout.Sku;

import java.util.Collections;

public class Settings extends BaseActivity {
    //instance
    static Context context;
    /**
     * Set to false by InventoryCheckStart when the product is not owned, and back to true by
     * either inventory listener when it is.
     */
    public static boolean BUY = true;
    public static WaveLoadingView mWaveLoadingView;
    LinearLayout topPanel, listPanel;
    RelativeLayout pes_par;
    /**
     * topYstart is the y at touch down, topYlast the y of the previous event and topUP the y of
     * the last move that was handled. Comparing topUP with topYstart picks collapse or expand.
     * bottomMarginStart is recorded at each touch down.
     */
    float topUP, topYstart, topYlast, bottomMarginStart;
    //////////////////////////////factor
    int def_size_text = 24;
    /**
     * x and y hold the coordinates of the latest event on the list, which the cancel case logs.
     */
    float x;
    float y;
    /**
     * Set when a downward move arrives while the list is not at its first item. The next move made
     * at the top then restarts the drag from the current finger position.
     */
    boolean scroll_refresh;
    //////////////////////////shoper
    protected static ActivityCheckout checkout; // checkout
    /**
     * Replaced on every inventory load; the listener passed to whenLoaded reads the products it
     * delivers.
     */
    protected static Inventory inventory;
    /**
     * Static so the static InventoryCheck can hide the button without an activity instance.
     */
    static ImageView btn_buy;
    //////////////ram
    public static TextView ramAll,ramFree,btn_clear;
    //////////////////////////////LISTAPP
    public static ListView listView;
    public static ProgressBar progressBar;

    /**
     * Reloads the inventory and runs InventoryCheck, which starts a purchase if the product is not
     * owned. checkout is null until onCreate has run.
     */
    public static  void StartInventory(){
        inventory = checkout.loadInventory();
        inventory.whenLoaded(new InventoryCheck());
    }

    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline and rounds. For example,
     * with xdpi 320, 105 dp gives 210 px. It reads the static context, so onCreate must have run.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    /**
     * Inverse of dpToPx: at xdpi 320, 210 px gives 105 dp.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The live LayoutParams of topPanel and the wave circle. The touch handler edits these same
     * objects and reapplies them with setLayoutParams.
     */
    RelativeLayout.LayoutParams top_param, persent_param;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);// запустили контент (в нем все списки, большой прогрес и кнопка очистки)
        context = this; //контекст для использования глобально


        mWaveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
        ramAll = (TextView) findViewById(R.id.ramAll);
        ramFree = (TextView) findViewById(R.id.ramFree);

        btn_clear = (TextView) findViewById(R.id.btn_clear);
        // ACTION_DOWN swaps in the pressed drawable, and ACTION_UP fills the circle and schedules
        // the clear. A cancelled touch matches no case, so the pressed drawable stays until a
        // later up.
        btn_clear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // PRESSED
                        btn_clear.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_btn_press));
                        break;

                    case MotionEvent.ACTION_UP:

                        // Fills the circle at once so it shows full during the one-second wait
                        // before ClearRAM runs.
                        mWaveLoadingView.setProgressValue(100);
                        // A Handler built on the UI thread posts to that thread, so ClearRAM is
                        // created and executed on the main thread after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                ClearRAM clearRAM = new ClearRAM(context, 1);
                                clearRAM.execute();

                            }
                        }, 1000);

                        btn_clear.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_btn));
                        break;
                }

                // Consuming every event means no click listener on this view ever fires; the up
                // case does the click's work.
                return true;

            }

        });

        // The extras come from mActivity's settings button: two labelled strings and an int
        // percentage.
        Intent intent = getIntent();

        ramAll.setText(intent.getStringExtra(PrefsName.RAM_ALL));
        ramFree.setText(intent.getStringExtra(PrefsName.RAM_FREE));

        mWaveLoadingView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        // The title shows 100 minus the percentage while the wave fills to the percentage itself.
        // For example, 70 gives "30%" over a wave at 70; a missing extra defaults to 0 and shows
        // "100%".
        mWaveLoadingView.setCenterTitle((100 - intent.getIntExtra(PrefsName.RAM_PERSENT, 0)) + "%");
        mWaveLoadingView.setCenterTitleSize(def_size_text);


        mWaveLoadingView.setProgressValue(intent.getIntExtra(PrefsName.RAM_PERSENT, 0));

        mWaveLoadingView.setBorderWidth(3);
        mWaveLoadingView.setAmplitudeRatio(40);

        topPanel = (LinearLayout) findViewById(R.id.topPanel);
        listPanel = (LinearLayout) findViewById(R.id.listPanel);
        pes_par = (RelativeLayout) findViewById(R.id.pes_par);


        top_param = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
        persent_param = (RelativeLayout.LayoutParams) mWaveLoadingView.getLayoutParams();




        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // drag on the list collapses or expands the top panel and the progress circle
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning false leaves the event to the ListView so it scrolls; true consumes it
                // while the panel is moving.
                boolean result = false;
                x = motionEvent.getX();
                y = motionEvent.getY();
                switch (motionEvent.getAction()) {
                    // Every gesture starts its deltas from this point, so the previous gesture's
                    // values never leak into the first move.
                    case MotionEvent.ACTION_DOWN:
                        // touch down code
                        Log.e("onTouch", "Down: " + x + "," + y);
                        topYstart = y;
                        topYlast = y;
                        bottomMarginStart=top_param.bottomMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // touch move code
                        if (topUP < topYstart) {
                            // Collapsing is allowed only while topMargin lies in (height − 105 dp,
                            // 0], the range between the resting and fully collapsed positions.
                            if (top_param.topMargin <= 0 & top_param.topMargin > top_param.height - dpToPx(105)) {

                                // Each move event applies only the step since the last one, so
                                // the panel follows the finger.
                                top_param.topMargin = top_param.topMargin - (int)(topYlast - y);
                                topPanel.setLayoutParams(top_param);
                                   // While the circle is taller than 60 dp, it shrinks in both
                                   // width and height by the same raw pixel step. Above 15, the
                                   // title also drops by that step, and the labels are hidden. For
                                   // example, a step of 8 px moves the margin up 8, trims 8 px
                                   // from each side and takes the title from 24 to 16.
                                   if(persent_param.height>dpToPx(60)){
                                       persent_param.height= persent_param.height-(int)(topYlast - y);
                                       persent_param.width= persent_param.width-(int)(topYlast - y);
                                       if (def_size_text > 15) {
                                           mWaveLoadingView.setCenterTitleSize(def_size_text-(int)(topYlast - y));
                                           def_size_text=def_size_text-(int)(topYlast - y);
                                       }
                                       mWaveLoadingView.setLayoutParams(persent_param);
                                       mWaveLoadingView.invalidate();
                                       ramAll.setAlpha(0);
                                       ramFree.setAlpha(0);
                                   }

                                Log.e("onTouch", "Move: u " + (int)(topYstart - y ) +" BottomTitleSize " + pxToDp((int)mWaveLoadingView.getCenterTitleSize()) );
                                // Recorded so the next move chooses its branch from where this one
                                // left off.
                                topUP = y;
                                result = true;
                            }
                        } else {
                            // Expanding happens only when the list shows its first item, so a
                            // downward drag scrolls the list back to the top before the panel
                            // opens.
                            if (listView.getFirstVisiblePosition() == 0) {
                                if(scroll_refresh) {
                                    topYstart = y;
                                    listView.setSelection(0);
                                    scroll_refresh=false;
                                }
                                // Only a panel above its rest position grows back. The step is not
                                // clamped, so a margin of −3 with an 8 px step ends at 5;
                                // ACTION_UP snaps that back to 0.
                                if (top_param.topMargin < 0) {

                                    top_param.topMargin = top_param.topMargin -(int)(topYlast - y );
                                    topPanel.setLayoutParams(top_param);
                                    Log.e("onTouch", "Move: d " + top_param.topMargin);
                                    // Below 110 dp the circle grows by the step, the title grows
                                    // while under 25, and the labels become visible again.
                                    if(persent_param.height<dpToPx(110)){
                                            persent_param.height= persent_param.height+ (int)(y - topYlast);
                                            persent_param.width= persent_param.width + (int)(y - topYlast);

                                        if (def_size_text < 25) {
                                            mWaveLoadingView.setCenterTitleSize(def_size_text + (int)(y - topYlast));
                                            def_size_text=def_size_text+(int)(y - topYlast);
                                        }
                                            mWaveLoadingView.setLayoutParams(persent_param);
                                            mWaveLoadingView.invalidate();
                                        ramAll.setAlpha(1);
                                        ramFree.setAlpha(1);
                                    }
                                }
                                topUP = y;
                                result = true;
                            }
                            else{
                                scroll_refresh=true;
                            }
                        }
                        // Updated after every move in either branch, so each step is measured from
                        // the previous event even when nothing moved.
                        topYlast = y;
                        break;
                    // On release, overshoot is snapped back. A positive margin returns to 0, the
                    // title to 25 and the circle to at most 110 dp. A margin past the collapsed
                    // limit is clamped there, with a title of 15 and a circle of at least 60 dp.
                    // def_size_text is stored as 26 or 14, outside the drag bounds, so the next
                    // drag in the same direction leaves the title size alone.
                    case MotionEvent.ACTION_UP:
                        // touch up code
                        if(top_param.topMargin >0){
                            top_param.topMargin = 0;
                            topPanel.setLayoutParams(top_param);
                            if (def_size_text > 25) {
                                mWaveLoadingView.setCenterTitleSize(25);
                                def_size_text=26;
                            }
                            if(persent_param.height>dpToPx(110)){
                                persent_param.height= dpToPx(110);
                                persent_param.width= dpToPx(110);

                                mWaveLoadingView.setLayoutParams(persent_param);
                                mWaveLoadingView.invalidate();
                            }
                        }
                        if (top_param.topMargin < top_param.height - dpToPx(105))
                        {
                            top_param.topMargin = top_param.height - dpToPx(105);
                            topPanel.setLayoutParams(top_param);
                            if (def_size_text < 15) {
                                mWaveLoadingView.setCenterTitleSize(15);
                                def_size_text = 14;
                            }
                            if(persent_param.height<dpToPx(60)){
                                persent_param.height= dpToPx(60);
                                persent_param.width= dpToPx(60);
                                mWaveLoadingView.setLayoutParams(persent_param);
                                mWaveLoadingView.invalidate();
                            }
                        }
                        break;
                    // A cancelled gesture only logs; the panel keeps whatever position the last
                    // move gave it.
                    case MotionEvent.ACTION_CANCEL:
                        // touch didn't work cancel code
                        Log.e("onTouch", "Up: " + x + "," + y);
                        break;

                }
                return result;
            }
        });


        // Tapping the circle does the same as releasing the clear button: it fills the wave and
        // runs ClearRAM(context, 1) after 1000 ms.
        mWaveLoadingView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWaveLoadingView.setProgressValue(100);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                ClearRAM clearRAM = new ClearRAM(context, 1);
                                clearRAM.execute();

                            }
                        }, 1000);
                    }
                });
        progressBar=(ProgressBar)findViewById(R.id.progressBar);

        btn_buy=(ImageView) findViewById(R.id.btn_buy);
        // Hidden until InventoryCheckStart finds the product not owned.
        btn_buy.setVisibility(View.GONE); //GONE
        // Billing verifies purchases with the app's Google Play licence key. None ships with the
        // app: this placeholder is not a key, so every purchase fails verification.
        Billing billing = new Billing(context, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return "NO_LICENCE_KEY";
            }
        });
        // The checkout is bound to this activity and knows one in-app product id. start must come
        // before the purchase flow and inventory calls that follow. createPurchaseFlow routes
        // purchase results to PurchaseListener through onActivityResult.
        checkout = Checkout.forActivity(this, billing, Products.create().add(ProductTypes.IN_APP, Collections.singletonList(PrefsName.BUY_FULL)));
        checkout.start();
        checkout.createPurchaseFlow(new PurchaseListener());
        inventory = checkout.loadInventory();
        inventory.whenLoaded(new InventoryCheckStart());
        // Each tap reloads the inventory and may launch a purchase through InventoryCheck.
        btn_buy.setOnClickListener(new InventoryClickListener(this));


        // Runs ListApp with an array of eight null strings. InventoryCheckStart starts another
        // ListApp when the first inventory load completes.
        ListApp listApp = new ListApp(context);
        listApp.execute(new String[8]);
    }

    /**
     * Waits until billing is ready, then buys through the activity's purchase flow, so
     * PurchaseListener receives the outcome.
     */
    private static void purchase(final Sku sku) {
        //whenReady предоставляет нам интерфейс BillingRequests
        //через который мы можем вызывать методы связанные с покупками
        checkout.whenReady(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(BillingRequests requests) {
                //методу purchase передается:
                //1) товар, который планируется покупать
                //2) строка, содержащая, так называемую, "полезную информацию" (или payload),
                //используя которую мы может связать ту или иную покупку с её покупателем
                //3) метод получения возвращаемого сервисом Google Play результата покупки
                requests.purchase(sku, null, checkout.getPurchaseFlow());
            }
        });
    }
    /**
     * Static so InventoryClickListener can create it without a Settings instance. Only the SKU
     * whose id equals BUY_FULL is examined. If it is owned, the button is hidden and BUY set;
     * otherwise a purchase starts at once. If in-app billing is unsupported, nothing happens.
     */
    static class InventoryCheck implements Inventory.Listener {

        @Override
        public void onLoaded(Inventory.Products products) {

            // получаем данные о продуктах
            final Inventory.Product product = products.get(ProductTypes.IN_APP);
            if (product.supported) {
                // покупки поддерживаются
                // можно вызывать методы покупки
                for (Sku sku : product.getSkus()) {

                    if(sku.id.equals(PrefsName.BUY_FULL)==true) {
                        if (product.isPurchased(sku)) {
                            Log.e("Purchase", sku.title + " - купленно state:" + product.getPurchases().get(0).state);
                                Settings.btn_buy.setVisibility(View.GONE);
                                BUY = true;
                        } else {
                            Log.e("Purchase", sku.title + " - не купленно");
                            Settings.purchase(sku);
                        }
                    }

                }
            }
        }
    }
    /**
     * Runs once per onCreate. It makes the same ownership check as InventoryCheck but never buys;
     * it only shows or hides the button and sets BUY. It then starts ListApp whether or not
     * purchases are supported.
     */
    private class InventoryCheckStart implements Inventory.Listener {

        @Override
        public void onLoaded(Inventory.Products products) {

            // получаем данные о продуктах
            final Inventory.Product product = products.get(ProductTypes.IN_APP);
            if (product.supported) {
                // покупки поддерживаются
                // можно вызывать методы покупки
                for (Sku sku : product.getSkus()) {

                    if(sku.id.equals(PrefsName.BUY_FULL)==true) {
                        if (product.isPurchased(sku)) {
                            Log.e("Purchase", sku.title + " - купленно state:" + product.getPurchases().get(0).state);
                            Settings.btn_buy.setVisibility(View.GONE);
                            BUY = true;
                        } else {
                            Log.e("Purchase", sku.title + " - не купленно");
                            Settings.btn_buy.setVisibility(View.VISIBLE);
                            BUY = false;
                        }
                    }

                }
            }
            //LIST
            ListApp listApp = new ListApp(context);
            listApp.execute();
        }
    }
    /**
     * Success shows a thank-you toast. ITEM_ALREADY_OWNED is ignored without a log; any other
     * error goes to the empty base handler and is logged.
     */
    private class PurchaseListener extends BaseRequestListener<Purchase> {

        @Override
        public void onSuccess(Purchase purchase) {
            onPurchased();
        }

        @Override
        public void onError(int response, Exception e) {
            if (response != ResponseCodes.ITEM_ALREADY_OWNED) {
                super.onError(response, e);
                Log.e("Error: Purchase - ", e.toString());

            }
        }


        private void onPurchased() {
            Toast.makeText(context, R.string.msg_thank_you_for_purchase, Toast.LENGTH_SHORT).show();
            Log.e("Purchased","true");
        }
    }
    /**
     * Supplies a no-op onError so subclasses need only implement onSuccess and override errors
     * when they care.
     */
    private abstract class BaseRequestListener<R> implements RequestListener<R> {

        @Override
        public void onError(int response, Exception e) {
        }


    }
    @Override
    public void onStart() {
        super.onStart();
    }
    /*
     * KeyDown - это перехватчик кнопки "НАЗАД".
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event closes the screen; auto-repeated events from a held key go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checkout needs this forwarding to deliver the billing result to the purchase flow and so
        // to PurchaseListener.
        checkout.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onDestroy() {
        // Stops checkout before the activity is torn down, pairing with checkout.start in
        // onCreate.
        checkout.stop();
        super.onDestroy();
    }


}
