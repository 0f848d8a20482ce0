/*
 * Dealer row model whose makeInstance reads plain columns directly and rebuilds list columns from
 * flat strings. Addresses and phones become arrays of string arrays, split by an outer and then an
 * inner divider. Emails and websites become flat arrays, split by the outer divider alone.
 */
package by.bratetra.catalogue.objects.models;

import android.content.ContentValues;
import android.text.TextUtils;

import by.bratetra.catalogue.objects.managers.DealersManager;
import by.bratetra.catalogue.utils.Utils;

public class DealerItem extends BaseDbItem {
    private String name;
    /**
     * Each outer element holds the parts the inner divider produced for one address or phone
     * entry.
     */
    private String[][] addresses, phones;
    private String[] emails, websites;
    private String description;
    private String imageThumbnailUrl;
    private Long lastSyncDate;
    private Integer styleVersion;


    public String getName() {
        return name;
    }

    public String[][] getAddresses() {
        return addresses;
    }

    public String[][] getPhones() {
        return phones;
    }

    public String[] getEmails() {
        return emails;
    }

    public String[] getWebsites() {
        return websites;
    }

    /**
     * Returns null for null input. The helpers turn null or empty strings into zero-length arrays,
     * so the four array getters of an item built here never return null.
     */
    public static DealerItem makeInstance(ContentValues cv) {
        if (cv != null) {
            DealerItem di = new DealerItem();
            di.id = cv.getAsInteger(DealersManager.Column._ID.getName());
            di.extId = cv.getAsInteger(DealersManager.Column.TDIST_EXT_ID.getName());
            di.region = cv.getAsString(DealersManager.Column.TDIST_REGION.getName());
            di.name = cv.getAsString(DealersManager.Column.TDIST_NAME.getName());
            di.imageThumbnailUrl = cv.getAsString(DealersManager.Column.TDIST_IMAGE_THUMBNAIL_URI.getName());
            di.description = cv.getAsString(DealersManager.Column.TDIST_DESCRIPTION.getName());
            di.styleVersion = cv.getAsInteger(DealersManager.Column.TDIST_STYLE_VERSION.getName());

            String addressesString = cv.getAsString(DealersManager.Column.TDIST_ADDRESSES.getName());
            di.addresses = makeArrayFromString(addressesString, Utils.SPLIT_DIVIDER_OUTER, Utils.SPLIT_DIVIDER_INNER);

            String phonesString = cv.getAsString(DealersManager.Column.TDIST_PHONES.getName());
            di.phones = makeArrayFromString(phonesString, Utils.SPLIT_DIVIDER_OUTER, Utils.SPLIT_DIVIDER_INNER);

            String emailsString = cv.getAsString(DealersManager.Column.TDIST_EMAILS.getName());
            di.emails = makeArrayFromString(emailsString, Utils.SPLIT_DIVIDER_OUTER);

            String websitesString = cv.getAsString(DealersManager.Column.TDIST_WEBSITES.getName());
            di.websites = makeArrayFromString(websitesString, Utils.SPLIT_DIVIDER_OUTER);

            di.lastSyncDate = cv.getAsLong(DealersManager.Column.TDIST_LAST_SYNC_DATE.getName());
            return di;
        }
        return null;
    }

    /**
     * String.split treats regex1 and regex2 as regular expressions and drops trailing empty
     * pieces. For example, a string of two outer segments, each holding two inner parts, gives a 2
     * by 2 array, while a segment that lacks the inner divider becomes a one-element row.
     */
    private static String[][] makeArrayFromString(String string, String regex1, String regex2) {
        if (TextUtils.isEmpty(string)) return new String[0][];

        String[] sub1 = string.split(regex1);

        String[][] result = new String[sub1.length][];

        for (int i = 0; i < sub1.length; i++) {
            result[i] = sub1[i].split(regex2);
        }


        return result;
    }

    /**
     * Same rule as the two-level version: null or empty input gives an empty array, otherwise
     * there is one element per outer segment.
     */
    private static String[] makeArrayFromString(String string, String regex1) {
        if (TextUtils.isEmpty(string)) return new String[0];

        return string.split(regex1);
    }

    public String getThumbnailPath() {
        return imageThumbnailUrl;
    }
}
