/*
 * Builds the catalogue's main screen: a toolbar, a tab strip and a ViewPager holding five list
 * pages, each wired to a listener that opens a detail screen, a map, a dialer, email, a browser or
 * a menu target. onCreate must build the pages first, because the pager adapter, the tab views and
 * the data-load receiver all read pageList. The receiver fans each list-loaded broadcast out to
 * every page. currentPage is shared between switchPage, the tab listener and onBackPressed and
 * decides which tab is highlighted. On start the activity also stores and sends the push-messaging
 * token and runs a background sync.
 */
package by.bratetra.catalogue.ui.main_views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.mvp.CertificatesActivity;
import by.bratetra.catalogue.objects.models.NewsItem;
import by.bratetra.catalogue.objects.models.PlantItem;
import by.bratetra.catalogue.objects.models.ProductItem;
import by.bratetra.catalogue.preferences.SharedPreferencesWrapper;
import by.bratetra.catalogue.ui.common.BaseActivity;
import by.bratetra.catalogue.ui.common.CommonFrg;
import by.bratetra.catalogue.ui.main_views.dealers.DealersListFrg;
import by.bratetra.catalogue.ui.main_views.dealers.OnDealersListItemClickListener;
import by.bratetra.catalogue.ui.main_views.description.ContactDetailActivity;
import by.bratetra.catalogue.ui.main_views.description.DescriptionFullViewAct;
import by.bratetra.catalogue.ui.main_views.news.NewsFullViewAct;
import by.bratetra.catalogue.ui.main_views.news.NewsListFrg;
import by.bratetra.catalogue.ui.main_views.news.OnNewsListItemClickListener;
import by.bratetra.catalogue.ui.main_views.plants.OnPlantsListItemClickListener;
import by.bratetra.catalogue.ui.main_views.plants.PlantFullViewAct;
import by.bratetra.catalogue.ui.main_views.plants.PlantsListFrg;
import by.bratetra.catalogue.ui.main_views.products.ProductFavoriteAct;
import by.bratetra.catalogue.ui.main_views.products.ProductFullViewAct;
import by.bratetra.catalogue.ui.main_views.products.ProductsListFrg;
import by.bratetra.catalogue.ui.main_views.tracery.MainFragment;
import by.bratetra.catalogue.ui.main_views.tracery.TraceryFullViewAct;
import by.bratetra.catalogue.ui.main_views.tracery.TraceryListAct;
import by.bratetra.catalogue.utils.ActionUtils;
import by.bratetra.catalogue.utils.IntentUtils;
import by.bratetra.catalogue.utils.RxTokenUtils;
import by.bratetra.catalogue.utils.Utils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MainActivity extends BaseActivity {

    /**
     * Pages in tab order (main, products, dealers, plants, news); the index into this list is both
     * the pager position and the tab position.
     */
    protected ArrayList<CommonFrg> pageList;

    private CatalogPageAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Tab titles, kept parallel to pageList, so each index gives the same page here and there;
     * onNewIntent looks up a page by its title here.
     */
    private final List<String> mFragmentTitles = new ArrayList<>();

    /**
     * Drawable ids for the tab icons, parallel to pageList and mFragmentTitles.
     */
    private ArrayList<Integer> mFragmentIconList = new ArrayList<>();
    private Toolbar toolbar;

    /**
     * Registered in onCreate and set back to null once unregistered, so it is unregistered at most
     * once.
     */
    private BroadcastReceiver dataLoadReceiver;

    /**
     * Starts at -1 and becomes 0 in makePages before any tab view is built, so getTabView
     * highlights the first tab.
     */
    protected int currentPage = -1;
    protected CommonFrg currentMainCommonFrg;

    // Item ids: 0 - about, 1 - contacts, 2 - region, 30 - tracery list, others - tracery description
    private MainFragment.OnActionTraceryListFrgListener onActionTraceryListFrgListener =
            new MainFragment.OnActionTraceryListFrgListener() {
                @Override
                public void onItemClick(int itemViewId) {
                    switch (itemViewId) {
                        case 0:
                            openAbout();
                            break;
                        case 1:
                            openContacts();
                            break;
                        case 2:
                            openRegionSelectDialog();
                            break;
                        case 30:
                            tryOpenTraceryAlphabetOrnamentList();
                            break;

                        default:
                            // Ids not matched by the cases above open the tracery description
                            // screen.
                            tryOpenTraceryDescription(itemViewId == 2 ?
                                    TraceryFullViewAct.TRACERY_HARVEST : itemViewId == 1 ?
                                    TraceryFullViewAct.TRACERY_SEED : TraceryFullViewAct.TRACERY_GROUND);
                            break;
                    }
                }
            };

    private ProductsListFrg.OnActionProductListFrgListener onActionProductListFrgListener =
            new ProductsListFrg.OnActionProductListFrgListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, ProductItem product) {
                    tryOpenProductDescription(product);
                }

                // Left empty: an empty product list changes nothing on this screen.
                @Override
                public void onItemListEmpty() {

                }
            };

    private OnDealersListItemClickListener onDealersListItemClickListener =
            new OnDealersListItemClickListener() {
                @Override
                public void onAddressClick(String address) {
                    ActionUtils.showCoordinatesOnMap(MainActivity.this, address);
                }

                @Override
                public void onPhoneClick(String phone) {
                    ActionUtils.makePhoneCall(MainActivity.this, phone);
                }

                @Override
                public void onEmailClick(String email) {
                    ActionUtils.sendEmail(MainActivity.this, email);
                }

                @Override
                public void onWebsiteClick(String website) {
                    // The third argument is passed as null.
                    ActionUtils.openInBrowser(MainActivity.this, website, null);
                }
            };


    private OnPlantsListItemClickListener onActionPlantListFrgListener =
            new OnPlantsListItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, PlantItem plant) {
                    tryOpenPlantDescription(plant);
                }
            };

    private OnNewsListItemClickListener onActionNewsListFrgListener =
            new OnNewsListItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, NewsItem item) {
                    tryOpenNewsDescription(item);
                }
            };

    /**
     * Asks Firebase for the instance id asynchronously; only on success is the token saved under
     * "regId" and then sent, so RxTokenUtils.sendToken reads a token that is already stored.
     */
    public void syncFirebaseToken() {
        FirebaseInstanceId.getInstance()
                .getInstanceId().addOnSuccessListener(
                instanceIdResult -> {
                    SharedPreferencesWrapper.putString("regId", instanceIdResult.getToken());
                    RxTokenUtils.sendToken();
                }
        ).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initMainToolbarTabLayoutAndViewPager, which looks up the
        // toolbar, pager and tabs by id.
        super.setContentView(R.layout.catalog_act);


        initMainToolbarTabLayoutAndViewPager();

        // Each page refreshes its list when DownloadService has loaded that list.
        dataLoadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every page gets every action and each page decides whether the action concerns
                // it.
                for (CommonFrg page : pageList) {
                    page.updateData(intent.getAction());
                }
            }
        };
        // Listens only for the four list-loaded actions; any other broadcast action never reaches
        // the pages.
        IntentFilter intentFilter = new IntentFilter(IntentUtils.ACTION_NEWS_LIST_LOADED);
        intentFilter.addAction(IntentUtils.ACTION_PRODUCT_LIST_LOADED);
        intentFilter.addAction(IntentUtils.ACTION_PLANT_LIST_LOADED);
        intentFilter.addAction(IntentUtils.ACTION_DEALER_LIST_LOADED);
        registerReceiver(dataLoadReceiver, intentFilter);

        // Tokens are sent twice: once after a fresh token is fetched and once right away with
        // whatever is already stored.
        syncFirebaseToken();

        add(RxTokenUtils.sendToken());

        // The sync runs on the io scheduler and reports on the main thread; the value it emits is
        // ignored and an error is only logged, so a failed sync leaves the screen unchanged.
        add(syncManager.sync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                }, throwable -> Timber.e(throwable)));

    }

    private void toast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs when the activity is already open and receives another intent, such as a tapped
     * notification carrying a news id.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action == null) return;

        if (action.equals(getString(R.string.default_activity))) {
            Intent newsData = new Intent(this, NewsFullViewAct.class);

            String newsIdExtra = intent.getStringExtra(getString(R.string.news_id));

            // Every non-digit is stripped before parsing, e.g. an extra of "news_17" becomes "17"
            // and then 17.
            int newsId = Integer.parseInt(newsIdExtra.replaceAll("[\\D]", ""));
            newsData.putExtra(IntentUtils.EXTRA_PARAM_0, newsId);
            // Finds the news tab by its title rather than by a fixed index; with the order in
            // makePages that is index 4.
            switchPage(mFragmentTitles.indexOf(Utils.getStringById(R.string.topbar_news_caps)));

            startActivity(newsData);
            return;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDataLoadReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Titles are set in code each time the menu is prepared, so each one comes from
        // Utils.getStringById rather than from the menu resource.
        menu.findItem(R.id.context_menu).setTitle(Utils.getStringById(R.string.context_menu));
        menu.findItem(R.id.region_menu_item).setTitle(Utils.getStringById(R.string.menu_region));
        menu.findItem(R.id.about_menu_item).setTitle(Utils.getStringById(R.string.menu_about));
        menu.findItem(R.id.contacts_menu_item).setTitle(Utils.getStringById(R.string.menu_contacts));
        menu.findItem(R.id.favorite_menu_item).setTitle(Utils.getStringById(R.string.menu_favorites));
        menu.findItem(R.id.tracery_menu_item).setTitle(Utils.getStringById(R.string.menu_tracery));
        menu.findItem(R.id.certificates_menu_item).setTitle(Utils.getStringById(R.string.menu_certificates));
        menu.findItem(R.id.share).setTitle(Utils.getStringById(R.string.share));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.region_menu_item:
                openRegionSelectDialog();
                break;
            case R.id.about_menu_item:
                openAbout();
                break;
            case R.id.contacts_menu_item:
                openContacts();
                break;
            case R.id.favorite_menu_item:
                openFavorite();
                break;
            case R.id.share:
                openShare();
                break;
            case R.id.tracery_menu_item:
                tryOpenTraceryAlphabetOrnamentList();
                break;
            case R.id.certificates_menu_item:
                openCertificates();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        // The handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back moves one tab to the left and closes the activity only from the first tab. currentPage
     * follows the selected tab, whether switchPage, a tap or a swipe selected it.
     */
    @Override
    public void onBackPressed() {
        if (currentPage == 0) {
            finish();
        } else {
            switchPage(currentPage - 1);
        }
    }

    /**
     * Does nothing when the target is already current; otherwise records the index first and then
     * moves the pager.
     */
    protected void switchPage(int item) {
        if (currentPage == item) {
            return;
        }
        currentPage = item;
        viewPager.setCurrentItem(item);
    }

    private void initMainToolbarTabLayoutAndViewPager() {
        // Pages must exist before the adapter is created, since getCount and getItem read
        // pageList; the tab layout comes last because it builds its tabs from the adapter.
        initMainToolbar();

        makePages();
        viewPager = findViewById(R.id.container_main);
        pagerAdapter = new CatalogPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        initTabLayout();
    }

    private void initMainToolbar() {
        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            // Swaps the overflow icon between its active and idle drawables as the menu opens and
            // closes; the lookup can return null before the menu is inflated, and then nothing
            // changes.
            actionBar.addOnMenuVisibilityListener(isVisible -> {
                MenuItem menuItem = toolbar.getMenu().findItem(R.id.context_menu);
                if (menuItem == null) return;
                if (isVisible) {
                    menuItem.setIcon(R.drawable.ic_main_menu_active);
                } else {
                    menuItem.setIcon(R.drawable.ic_main_menu);
                }
            });
        }
    }

    /**
     * Order of the makePage calls fixes each page's tab index; currentPage is reset to 0 after all
     * five are added.
     */
    private void makePages() {
        pageList = new ArrayList<>();
        makePage(new MainFragment(), onActionTraceryListFrgListener,
                Utils.getStringById(R.string.topbar_news_main), R.drawable.ic_common_button_panel_main);
        makePage(new ProductsListFrg(), onActionProductListFrgListener,
                Utils.getStringById(R.string.topbar_products_caps), R.drawable.ic_common_button_panel_products);
        makePage(new DealersListFrg(), onDealersListItemClickListener,
                Utils.getStringById(R.string.topbar_dealers_caps), R.drawable.ic_common_button_panel_dealers);
        makePage(new PlantsListFrg(), onActionPlantListFrgListener,
                Utils.getStringById(R.string.topbar_plants_caps), R.drawable.ic_common_button_panel_plants);
        makePage(new NewsListFrg(), onActionNewsListFrgListener,
                Utils.getStringById(R.string.topbar_news_caps), R.drawable.ic_common_button_panel_news);
        currentMainCommonFrg = pageList.get(0);
        currentPage = 0;
    }

    private void makePage(CommonFrg fragment,
                          CommonFrg.OnActionCommonFragmentListener onActionListener,
                          String title, int imageResId) {
        // After a recreation the pager shows the page the fragment manager restored, so that one
        // is kept and gets the listener.
        Fragment restored = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container_main + ":" + pageList.size());
        // The new instance is dropped when a restored one exists, so the listener and pageList
        // refer to the fragment actually on screen.
        if (restored != null) fragment = (CommonFrg) restored;
        fragment.setOnActionListener(onActionListener);
        pageList.add(fragment);
        mFragmentTitles.add(title);
        mFragmentIconList.add(imageResId);
    }


    private void initTabLayout() {
        TabLayout tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page, which is why custom tab views can
        // only be set after it.
        tabLayout.setupWithViewPager(viewPager);

        makeTabViews(tabLayout, pagerAdapter);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabVewSelected(tab.getCustomView(), true);
                // Records the tapped tab's index so back navigation and switchPage start from the
                // visible page.
                currentPage = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabVewSelected(tab.getCustomView(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Replaces each tab's default view with the inflated icon-and-title layout; the tab count
     * equals the page count because the tabs came from the adapter.
     */
    private void makeTabViews(TabLayout tabLayout, CatalogPageAdapter pagerAdapter) {
        final int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }
    }

    private void setTabVewSelected(View v, boolean isSelected) {
        // Selected tabs use full white for text and icon, unselected ones use white_transparent;
        // SRC_IN tints the icon's shape with that color.
        if (isSelected) {
            ((TextView) v.findViewById(R.id.tab_l_text)).setTextColor(getResources().getColor(R.color.white));
            ((ImageView) v.findViewById(R.id.tab_l_image)).setColorFilter(
                    getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        } else {
            ((TextView) v.findViewById(R.id.tab_l_text)).setTextColor(getResources().getColor(R.color.white_transparent));
            ((ImageView) v.findViewById(R.id.tab_l_image)).setColorFilter(
                    getResources().getColor(R.color.white_transparent), PorterDuff.Mode.SRC_IN);
        }
    }


    private void openAbout() {
        // Passes the about content key and the localized screen title.
        startNewActivity(this, DescriptionFullViewAct.class,
                DescriptionFullViewAct.ABOUT, Utils.getStringById(R.string.menu_about));
    }

    private void openContacts() {
        // Opens the contact screen but passes DescriptionFullViewAct's CONTACTS key as its content
        // selector.
        startNewActivity(this, ContactDetailActivity.class,
                DescriptionFullViewAct.CONTACTS, Utils.getStringById(R.string.menu_contacts));
    }

    private void openCertificates() {
        startActivity(CertificatesActivity.Companion.getIntent(this));
    }

    private void openShare() {
        // Plain-text share of the share_content string with an empty subject, shown through the
        // system chooser.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getString(R.string.share_content);
        String shareSub = "";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share app URL"));
    }

    private void openFavorite() {
        startNewActivity(this, ProductFavoriteAct.class);
    }


    private void tryOpenNewsDescription(NewsItem item) {
        // Passes the item's external id narrowed to int as the screen's parameter; the product and
        // plant openers below do the same.
        startNewActivity(this, NewsFullViewAct.class, item.getExtId().intValue());
    }

    private void tryOpenProductDescription(ProductItem product) {
        startNewActivity(this, ProductFullViewAct.class, product.getExtId().intValue());
    }

    private void tryOpenPlantDescription(PlantItem plant) {
        startNewActivity(this, PlantFullViewAct.class, plant.getExtId().intValue());
    }

    private void tryOpenTraceryDescription(int code) {
        // code is one of the TraceryFullViewAct constants chosen by the tracery listener.
        startNewActivity(this, TraceryFullViewAct.class, code);
    }

    private void tryOpenTraceryAlphabetOrnamentList() {
        // Opens the tracery list, also reached from the options menu and from item id 30 on the
        // main page.
        startNewActivity(this, TraceryListAct.class,
                DescriptionFullViewAct.TRACERY_LIST, Utils.getStringById(R.string.menu_tracery));
    }

    /**
     * Adapter backed directly by pageList and mFragmentTitles, so it serves the same fragment
     * instances the activity wired listeners into.
     */
    private class CatalogPageAdapter extends FragmentPagerAdapter {

        public CatalogPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Five after makePages.
            return pageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing instance instead of creating a new one.
            return pageList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

        public View getTabView(int position) {
            // Inflated without a parent because TabLayout attaches it as the tab's custom view.
            View tab = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_layout, null);
            TextView title = tab.findViewById(R.id.tab_l_text);
            title.setText(getPageTitle(position));
            ImageView icon = tab.findViewById(R.id.tab_l_image);
            icon.setImageResource(mFragmentIconList.get(position));
            // Highlights only the tab matching currentPage at build time; later changes go through
            // the tab listener.
            setTabVewSelected(tab, position == currentPage);
            return tab;
        }
    }

    /**
     * Called from onDestroy; the null check and the reset keep a second call from unregistering
     * again, which Android rejects with an exception.
     */
    private void unregisterDataLoadReceiver() {
        if (dataLoadReceiver != null) {
            unregisterReceiver(dataLoadReceiver);
            dataLoadReceiver = null;
        }
    }


}
