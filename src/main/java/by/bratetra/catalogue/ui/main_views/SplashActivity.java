/*
 * Runs the startup screen: it makes sure a region is chosen, then either downloads the whole
 * database (first launch) or asks the remote API whether an update exists, and finally opens
 * MainActivity. The full download is driven by DownloadService and followed through broadcasts:
 * each END_LOAD_DATA broadcast counts a shared counter down, and the catalog opens once it reaches
 * zero. Load failures go through alertNoConnected, which offers a retry dialog on first launch and
 * otherwise moves on to the catalog. The remote update check lives in a CompositeDisposable that
 * onStop clears and onRestart asks again.
 */
package by.bratetra.catalogue.ui.main_views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.R;
import by.bratetra.catalogue.data.DataManagerHolder;
import by.bratetra.catalogue.data.RepositoryHelper;
import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.objects.models.Download;
import by.bratetra.catalogue.preferences.SharedPreferencesWrapper;
import by.bratetra.catalogue.services.DownloadService;
import by.bratetra.catalogue.ui.dialogs.DialogCommon;
import by.bratetra.catalogue.ui.dialogs.region.SelectRegionDialogWithOneAction;
import by.bratetra.catalogue.utils.IntentUtils;
import by.bratetra.catalogue.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashActivity extends FragmentActivity {

    public static final String TAG = "by.bratetra.catalogue.ui.main_views.SplashActivity";

    public static final int HM_WIFI_CONNECTED = 11;
    public static final int HM_WIFI_NOT_CONNECTED = 12;
    public static final int HM_START_MAIN_ACT = 30;
    public static final int HM_START_LOGO_ANIM = 20;

    /**
     * Counts END_LOAD_DATA broadcasts down from 13. Only the callback that brings it to exactly
     * zero opens the catalog; any further broadcasts push it negative and do nothing.
     */
    private AtomicInteger downloadCounter = new AtomicInteger(13);

    LinearLayout layoutPB;
    ProgressBar progressBarHorizontal;
    ProgressBar progressBarCircle;
    ObjectAnimator logoAnimation;
    ImageView logoImage;

    private TextView tvVersion;

    /**
     * Runs on the thread that builds the activity, so the view work in the branches runs on the UI
     * thread. Codes other than the three handled here are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HM_WIFI_CONNECTED) {
                gotoDownloadOrUpdateDb();
            } else if (msg.what == HM_WIFI_NOT_CONNECTED) {
                alertNoConnected();
            } else if (msg.what == HM_START_LOGO_ANIM) {
                logoImage.setVisibility(View.VISIBLE);
                logoAnimation.start();
            }
        }
    };

    private DialogCommon dialog = null;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * A first launch needs the full download; later launches only ask the server whether the
     * stored data is stale.
     */
    private void gotoDownloadOrUpdateDb() {

        if (BaseManager.isFirstLaunch()) {
            downloadDB();
        } else {
            checkIfDBUpdateIsRequired();
        }
    }

    private BroadcastReceiver dataLoadReceiver;

    /**
     * Can be called both at start and after a region is picked. Dropping any earlier receiver
     * first keeps only one registered, so END broadcasts are not counted twice.
     */
    private void downloadDB() {

        unregisterDataLoadReceiver();

        dataLoadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // START broadcasts are accepted by the filter but fall through without effect. A
                // FAIL unregisters first, so broadcasts arriving later cannot also decrement the
                // counter.
                if (!IntentUtils.ACTION_START_LOAD_DATA.equals(intent.getAction())) {
                    if (IntentUtils.ACTION_END_LOAD_DATA.equals(intent.getAction())) {
                        decrementDownloadCounter();
                    } else if (IntentUtils.ACTION_FAIL_LOAD_DATA.equals(intent.getAction())) {
                        unregisterDataLoadReceiver();
                        alertNoConnected();
                    } else if (IntentUtils.SERVICE_ACTION_UPDATE_PROGRESS.equals(intent.getAction())) {
                        // The broadcast carries no value; the progress is read from the shared
                        // Download singleton.
                        progressBarHorizontal.setProgress(Download.getInstance().getProgress());
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(IntentUtils.ACTION_START_LOAD_DATA);
        intentFilter.addAction(IntentUtils.ACTION_END_LOAD_DATA);
        intentFilter.addAction(IntentUtils.SERVICE_ACTION_UPDATE_PROGRESS);
        intentFilter.addAction(IntentUtils.SERVICE_ACTION_UNLOCK_MAIN_ACTIVITY);
        intentFilter.addAction(IntentUtils.ACTION_FAIL_LOAD_DATA);

        // The receiver is registered before the service starts so that no early broadcast is
        // missed.
        registerReceiver(dataLoadReceiver, intentFilter);

        showProgressBar();
        DownloadService.startLoadData(this);
        BaseManager.isLoading = true;
    }

    private void showProgressBar() {
    }

    /**
     * Hides the whole container, which holds both the bar and the spinner.
     */
    private void hideProgressBar() {
        layoutPB.setVisibility(View.GONE);
    }

    private void checkIfDBUpdateIsRequired() {

        String region = BaseManager.getRegion();

        // Sends the last update time and region. The request runs on the io scheduler and its
        // result comes back on the main thread, where the views and startActivity are used.
        Disposable disposable = RepositoryHelper.INSTANCE.getDataManager().getRemoteApi().getUpdateDB(BaseManager.getLastTimeUpdated(), region)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            unregisterDataLoadReceiver();
                            // If an update exists, the database is reset and the app restarts; if
                            // not, the catalog opens with the current data.
                            if (response.body().hasupdated) {
                                clearDbAndRestart();
                            } else {
                                gotoCatalogActivity();
                            }
                        },
                        error -> {
                            // A failed check does not block the user; the catalog opens as if no
                            // update were needed.
                            gotoCatalogActivity();
                        });
        // Kept in the composite so that onStop can drop the request while it is still in flight.
        add(disposable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending update check once the activity is hidden; onRestart asks again. clear()
        // leaves the composite usable for later add() calls.
        clearDisposables();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on screen without having moved on: the update check dropped in onStop is asked again.
        if (!BaseManager.isFirstLaunch()) checkIfDBUpdateIsRequired();
    }

    private void clearDisposables() {
        compositeDisposable.clear();
    }

    private void add(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes any delayed counter callback still queued return at once, so a destroyed splash
        // cannot start MainActivity.
        BaseManager.isFailLoad = true;
        unregisterDataLoadReceiver();
    }

    /**
     * On first launch the user gets the retry dialog. Otherwise a failure simply moves on to the
     * catalog.
     */
    public void alertNoConnected() {
        if (BaseManager.isFirstLaunch()) {
            alertRepeat();
        } else {
            gotoCatalogActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        layoutPB = findViewById(R.id.dials_pb);
        progressBarHorizontal = layoutPB.findViewById(R.id.pb_horizontal);
        progressBarCircle = layoutPB.findViewById(R.id.pb_circle);
        // The progress layout starts hidden.
        hideProgressBar();

        performStart();

        tvVersion = findViewById(R.id.tvVersion);
        if (tvVersion != null) {
            tvVersion.setText(getString(R.string.version) + ": 12:14 26.11.2021");
        }
    }

    /**
     * A missing saved region (null) means the region dialog must be answered before any loading
     * starts.
     */
    private void performStart() {
        String regionName = SharedPreferencesWrapper.getString(SharedPreferencesWrapper.KEY_SELECTED_REGION, null);
        if (regionName == null) {
            askRegion();
        } else {
            gotoDownloadOrUpdateDb();
        }
    }

    private void askRegion() {
        ArrayList<Utils.Region> regions = Utils.getRegions();
        Utils.getSelectRegionDialogWithOneButton(new DialogCommon.IDialogClickListener() {
            @Override
            public void onButton0Click(int position) {

                // Any index outside the list, for example -1 when nothing was picked, falls back
                // to UA.
                if (position > -1 && position < regions.size()) {
                    BaseManager.setRegion(regions.get(position).getName());
                } else {
                    //Если не выбран регион, проставить Region.UA
                    BaseManager.setRegion(Utils.Region.UA.getName());
                }
                // After a region choice the user is logged out, a new database file name is
                // generated and the locale is updated. Then a full download always follows,
                // whatever isFirstLaunch reports.
                new DataManagerHolder().logout();
                BaseManager.genFileNameDatabase();
                App.Companion.updateLocale();

                downloadDB();
            }

            @Override
            public void onButton1Click(int i) {

            }

            @Override
            public void onButton1Click() {

            }

            @Override
            public void onButton0Click() {

            }
        }).show(SplashActivity.this.getSupportFragmentManager(), SelectRegionDialogWithOneAction.TAG);
    }

    /**
     * Each END broadcast schedules its decrement 1000 ms later on the UI thread. With 13
     * broadcasts, the thirteenth callback sees 0, stores the update time and opens the catalog
     * about a second after the last broadcast.
     */
    private synchronized void decrementDownloadCounter() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BaseManager.isFailLoad) return;
                final int counter = downloadCounter.decrementAndGet();
                if (counter == 0) {
                    hideProgressBar();

                    BaseManager.setLastTimeUpdated();
                    gotoCatalogActivity();
                }
            }
        }, 1000);
    }

    /**
     * Safe to call repeatedly: unregistering a receiver twice throws IllegalArgumentException, so
     * the field is cleared after the first call.
     */
    private void unregisterDataLoadReceiver() {
        if (dataLoadReceiver != null) {
            unregisterReceiver(dataLoadReceiver);
            dataLoadReceiver = null;
        }
    }

    private void gotoCatalogActivity() {
        Intent intentCatalogAct = new Intent(App.Companion.getContext(), MainActivity.class);
        startActivity(intentCatalogAct);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }


    /**
     * Resets the last update time to 0 and generates a new database file name, then restarts the
     * app through App.
     */
    private void clearDbAndRestart() {
        BaseManager.setLastTimeUpdated(0);
        BaseManager.genFileNameDatabase();
        App.Companion.restart();
    }

    private void alertRepeat() {
        // Keeps a second retry dialog from stacking on one that is still shown.
        if (dialog != null) return;
        dialog = Utils.getDialogRepeat(new DialogCommon.IDialogClickListener() {
            @Override
            public void onButton0Click(int position) {
                dismissDialog();
            }

            @Override
            public void onButton0Click() {
                dismissDialog();
                // The no-argument first button ends the whole process. The second button resets
                // and restarts instead.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onButton1Click() {
                dismissDialog();
                clearDbAndRestart();
            }

            @Override
            public void onButton1Click(int position) {
                dismissDialog();
            }
        });

        showDialog(dialog);
    }

    private void showDialog(DialogCommon dialog) {
        // The dialog shown is the field; the argument is only checked for null.
        if (dialog != null && this.dialog != null) {
            this.dialog.show(getSupportFragmentManager(), "DialogEnableDownloadWithoutWiFi");
        }
    }

    private void dismissDialog() {
        if (this.dialog == null) return;
        this.dialog.dismiss();
        // Clearing the field lets alertRepeat show a fresh dialog next time.
        this.dialog = null;
    }
}
