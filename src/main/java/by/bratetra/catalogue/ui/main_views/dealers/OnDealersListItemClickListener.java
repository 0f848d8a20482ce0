/*
 * Callbacks for a tap on a dealer contact; each gets the value stored with that contact, and the
 * host fragment listener receives them too.
 */
package by.bratetra.catalogue.ui.main_views.dealers;

import by.bratetra.catalogue.ui.common.CommonFrg;

public interface OnDealersListItemClickListener extends CommonFrg.OnActionCommonFragmentListener {
    void onAddressClick(String address);
    void onEmailClick(String email);
    void onPhoneClick(String phone);
    void onWebsiteClick(String website);
}
