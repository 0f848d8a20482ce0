/*
 * Shows a scrolling list of contact cards built from string resources, with a disclaimer row after
 * them. onCreate first lets the parent activity inflate the layout. It then fills dataList with
 * fourteen entries when the region preference, read with UA as its default, matches UA, and with
 * two entries otherwise, and hands the list to ContactsListAdapter. Each entry comes from
 * makeDealerContentValues, which finds string resources by composed name and parses their JSON.
 * Taps on addresses, phones, emails and websites come back through actionListener, which passes
 * them to ActionUtils.
 */
package by.bratetra.catalogue.ui.main_views.description;

import android.content.ContentValues;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.DealersManager;
import by.bratetra.catalogue.objects.models.DealerItem;
import by.bratetra.catalogue.preferences.SharedPreferencesWrapper;
import by.bratetra.catalogue.ui.common.CustomLayoutManagerCommon;
import by.bratetra.catalogue.ui.main_views.dealers.OnDealersListItemClickListener;
import by.bratetra.catalogue.utils.ActionUtils;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Declares no constructor, so the implicit one calls the parent's no-argument constructor. That
 * leaves layoutId at 0, so the intent extra must pick a layout that contains R.id.list_item_view.
 */
public class ContactDetailActivity extends DescriptionFullViewAct {

    private RecyclerView vListView;
    private ContactsListAdapter mAdapter;

    /**
     * Receives the typed value that ContactsListAdapter.ItemHolder reads from a tapped row and
     * routes it to the matching ActionUtils action, with this activity as the context.
     */
    private OnDealersListItemClickListener actionListener = new OnDealersListItemClickListener() {
        @Override
        public void onAddressClick(String address) {
            ActionUtils.showCoordinatesOnMap(ContactDetailActivity.this, address);
        }

        @Override
        public void onPhoneClick(String phone) {
            ActionUtils.makePhoneCall(ContactDetailActivity.this, phone);
        }

        @Override
        public void onEmailClick(String email) {
            ActionUtils.sendEmail(ContactDetailActivity.this, email);
        }

        @Override
        public void onWebsiteClick(String website) {
            ActionUtils.openInBrowser(ContactDetailActivity.this, website, null);
        }
    };
    /**
     * Used only as the starting capacity of dataList and as the RecyclerView's item view cache
     * size; the UA branch adds fourteen entries, so the list grows past it.
     */
    private static final int CONTACTS_NUMBER = 2;
    private static final String CONTACTS_PREFIX = "info_contacts_";
    private static final String CONTACTS_TYPE_OFFICE = "office";
    private static final String CONTACTS_TYPE_INDUSTRY = "industry";

    private ArrayList<DealerItem> dataList = new ArrayList<>(CONTACTS_NUMBER);

    /**
     * Two cards, office then industry, with an empty prefix, so their resource names start
     * directly with info_contacts_.
     */
    private void fillDataList() {
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_INDUSTRY, "")));
    }

    /**
     * Adds thirteen office cards, whose resource names carry the prefixes in the order listed,
     * then one industry card. This order is the display order.
     */
    private void fillDataByUrkList() {
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v2")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v11")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v12")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v1")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v3")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v4")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v5")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v6")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v7")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v8")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v9")));
        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_OFFICE, "v10")));

        dataList.add(DealerItem.makeInstance(makeDealerContentValues(CONTACTS_TYPE_INDUSTRY, "")));
    }

    /**
     * Builds one card's column values. Each resource name is prefixPostfix + CONTACTS_PREFIX +
     * contactType plus a suffix. For example, "v2" and office give v2info_contacts_office for the
     * name and v2info_contacts_office_phones for the phones. Addresses, phones and emails are JSON
     * arrays converted by DealersManager helpers; no website column is set here.
     */
    private ContentValues makeDealerContentValues(String contactType, String prefixPostfix) {
        String packageName = getPackageName();
        Resources r = getResources();
        ContentValues cv = new ContentValues();
        try {
            cv.put(DealersManager.Column.TDIST_NAME.getName(), Utils.getStringById(getResId(r, prefixPostfix + CONTACTS_PREFIX + contactType, "string", packageName)));
            JSONArray addressesArray = new JSONArray(Utils.getStringById(getResId(r, prefixPostfix + CONTACTS_PREFIX + contactType + "_addresses", "string", packageName)));
            cv.put(DealersManager.Column.TDIST_ADDRESSES.getName(), DealersManager.safeGetStringFromJsonObjectArray(addressesArray, ""));
            JSONArray phonesArray = new JSONArray(Utils.getStringById(getResId(r, prefixPostfix + CONTACTS_PREFIX + contactType + "_phones", "string", packageName)));
            cv.put(DealersManager.Column.TDIST_PHONES.getName(), DealersManager.safeGetPhonesStringFromJsonStringArray(phonesArray, ""));
            JSONArray emailsArray = new JSONArray(Utils.getStringById(getResId(r, prefixPostfix + CONTACTS_PREFIX + contactType + "_emails", "string", packageName)));
            cv.put(DealersManager.Column.TDIST_EMAILS.getName(), DealersManager.safeGetStringFromJsonStringArray(emailsArray, ""));
        } catch (Exception e) {
            Utils.DBG("exception", e.toString());
            e.printStackTrace();
        }
        return cv;
    }

    /**
     * Resources.getIdentifier returns 0 when the package has no resource of that name and type.
     */
    private int getResId(Resources res, String name, String type, String _package) {
        return res.getIdentifier(name, type, _package);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate sets the content view, so it has to run before the findViewById
        // call below.
        super.onCreate(savedInstanceState);
        // The match is case-insensitive. The UA name is also the fallback passed to the preference
        // read.
        String selectedRegion = SharedPreferencesWrapper.getString(SharedPreferencesWrapper.KEY_SELECTED_REGION, Utils.Region.UA.getName());
        if (selectedRegion.equalsIgnoreCase(Utils.Region.UA.getName())) {
            fillDataByUrkList();
        } else {
            fillDataList();
        }
        vListView = findViewById(R.id.list_item_view);
        mAdapter = new ContactsListAdapter(actionListener);
        // The adapter counts its rows through this list, so the list is set before setAdapter lets
        // the RecyclerView ask for the item count.
        mAdapter.setData(dataList);
        vListView.setAdapter(mAdapter);
        vListView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new CustomLayoutManagerCommon(this);
        vListView.setLayoutManager(layoutManager);
        vListView.setItemViewCacheSize(CONTACTS_NUMBER);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
