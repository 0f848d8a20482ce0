/*
 * Shared base for the app's activities. It runs injection, installs a crash handler, wraps the
 * base context with the current region's language, and keeps a CompositeDisposable that subclasses
 * fill through add and that is cleared on stop and destroy. It also provides toolbar setup, header
 * text, the back arrow, navigation helpers and a region-switch dialog. Subclasses must call
 * initToolbar after setting their layout and before setHeader or initBack, because those use the
 * toolbar and support action bar. Picking a region saves it, logs out, updates the locale, resets
 * update state and restarts the app.
 */
package by.bratetra.catalogue.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.ExceptionHandler;
import by.bratetra.catalogue.R;
import by.bratetra.catalogue.data.DataManager;
import by.bratetra.catalogue.data.LocaleHelper;
import by.bratetra.catalogue.data.RepositoryHelper;
import by.bratetra.catalogue.data.remote.SyncManager;
import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.preferences.SharedPreferencesWrapper;
import by.bratetra.catalogue.ui.dialogs.DialogCommon;
import by.bratetra.catalogue.ui.dialogs.region.SelectRegionDialogWithTwoActions;
import by.bratetra.catalogue.ui.main_views.SplashActivity;
import by.bratetra.catalogue.utils.IntentUtils;
import by.bratetra.catalogue.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Both managers are fetched from the singleton when the activity object is constructed, before
     * onCreate runs.
     */
    protected DataManager dataManager = RepositoryHelper.INSTANCE.getDataManager();
    protected SyncManager syncManager = RepositoryHelper.INSTANCE.getSyncManager();

    protected Toolbar toolbar;
    protected TextView toolbarTitle;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Subscriptions registered here end when the activity stops or is destroyed.
     */
    protected void add(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear disposes the current subscriptions but keeps the container usable, so
        // subscriptions added after a later onStart are still tracked.
        compositeDisposable.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so anything super.onCreate triggers already sees
        // the injected members.
        App.appComponent.inject(this);
        super.onCreate(savedInstanceState);
        // A crash relaunches the app through SplashActivity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // This applies process-wide, so resource vectors render on older API levels in every
        // screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            int id = item.getItemId();
            // The toolbar's up arrow arrives as android.R.id.home and is routed to onBackPressed;
            // the item is still passed on to super afterwards.
            switch (id) {
                case android.R.id.home: {
                    onBackPressed();
                    break;
                }
            }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    protected void initToolbar(){
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Home and the built-in title are switched off so the custom toolbar_title view shows the
        // text and no arrow appears until initBack is called.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * With a custom title view, null falls back to the app name; without one, the text goes
     * straight to the toolbar, which is only set once initToolbar has run.
     */
    protected void setHeader(String str) {
        if (toolbarTitle!=null){
            toolbarTitle.setText(str==null? Utils.getStringById(R.string.app_name): str);
        } else {
            toolbar.setTitle(str);
        }
    }

    /**
     * Resolves the resource id to text and reuses the string overload, including its null
     * handling.
     */
    protected void setHeader(@StringRes int str) {
        setHeader(Utils.getStringById(str));
    }

    protected void initBack() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Uses the AppCompat library's stock back-arrow drawable.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
    }

    protected void openRegionSelectDialog(){
        ArrayList<Utils.Region> regions = Utils.getRegions();
        SelectRegionDialogWithTwoActions dialog = Utils.getSelectRegionDialogWithTwoButtons(new DialogCommon.IDialogClickListener() {
            @Override
            public void onButton0Click() {}

            @Override
            public void onButton0Click(int id) {}

            @Override
            public void onButton1Click() {}

            @Override
            public void onButton1Click(int id) {

                // Any index outside the list falls back to UA; with three regions, id 2 picks the
                // third, while id 3 or -1 picks UA.
                String regionName = (id > -1 && id < regions.size()) ? regions.get(id).getName(): Utils.Region.UA.getName();
                Utils.getCurrentRegion();

                // The region is saved under KEY_SELECTED_REGION before logout and the locale
                // update, which runs next.
                SharedPreferencesWrapper.putString(SharedPreferencesWrapper.KEY_SELECTED_REGION, regionName);

                dataManager.logout();

                App.Companion.updateLocale();

                // The last-updated time is set to zero and a new database file name is generated
                // before the restart.
                BaseManager.setLastTimeUpdated(0);
                BaseManager.genFileNameDatabase();

                // The restart comes last, after every preference and state change above has been
                // made.
                App.Companion.restart();
            }
        });

        dialog.show(getSupportFragmentManager(), SelectRegionDialogWithTwoActions.TAG);
    }

    protected void startNewActivity(Context context,  Class<?> clazz){
        Intent intent = new Intent(context, clazz);
        startActivity(intent);
    }

    /**
     * The id goes under EXTRA_PARAM_0, which CommonFullViewAct reads with a default of 0.
     */
    protected void startNewActivity(Context context,  Class<?> clazz, int idEntity){
        Intent intent = new Intent(context, clazz);
        intent.putExtra(IntentUtils.EXTRA_PARAM_0, idEntity);
        startActivity(intent);
    }

    /**
     * The link travels under EXTRA_PARAM_1 next to the id in EXTRA_PARAM_0.
     */
    protected void startNewActivity(Context context, Class<?> clazz, int idEntity, String link){
        Intent intent = new Intent(context, clazz);
        intent.putExtra(IntentUtils.EXTRA_PARAM_0, idEntity);
        intent.putExtra(IntentUtils.EXTRA_PARAM_1, link);
        startActivity(intent);
    }

    protected void startSplashActivityFinishCurrent() {
        // The intent is built from the application context. finish then removes this screen so
        // back does not return to it.
        Intent intent = new Intent(App.Companion.getContext(), SplashActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // The language is applied before any resources are loaded, so every subclass inflates
        // strings in the region's language.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase, Utils.getCurrentRegionLanguage()));
    }
}
