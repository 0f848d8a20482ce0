/*
 * Shows the dealer list in a RecyclerView: each row shows a name and up to four contact groups
 * (addresses, phones, emails, websites), whose entries are inflated into containers each time the
 * row is bound. Each contact view is tagged with a TagHolder that pairs a type code with a value,
 * and the row holder is itself the click listener. On a tap it reads the tag and calls the
 * matching OnDealersListItemClickListener method. setData must be given a list before the
 * RecyclerView lays out, because getItemCount reads its size.
 */
package by.bratetra.catalogue.ui.main_views.dealers;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.models.DealerItem;

import java.util.ArrayList;

public class DealersListAdapter extends RecyclerView.Adapter<DealersListAdapter.ItemHolder> {

    OnDealersListItemClickListener itemListener;
    private ArrayList<DealerItem> listItems;
    /**
     * Static, so every adapter instance shares it. It stays null until the first bind, then holds
     * the position most recently passed to onBindViewHolder.
     */
    private static Integer currentPosition;

    public DealersListAdapter(OnDealersListItemClickListener onListItemClickListener) {
        super();
        itemListener = onListItemClickListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy. The caller must call
     * notifyDataSetChanged, as DealersListFrg.updateData does.
     */
    public void setData(ArrayList<DealerItem> listItems) {
        this.listItems = listItems;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.dealers_list_item, parent, false);
        return new ItemHolder(view, inflater, itemListener);
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int position) {
        currentPosition = position;
        itemHolder.fillViews(listItems.get(position));
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public Integer getCurrentPosition() {
        return currentPosition;
    }

    public ArrayList<DealerItem> getItemsList() {
        return listItems;
    }

    /**
     * One holder per row view. The view lookups are done once in the constructor, and fillViews
     * refills the row on every bind.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Stored in each TagHolder and matched in onClick; the values only need to be distinct.
         */
        private static final int CONTACT_TYPE_ADDRESS   = 10;
        private static final int CONTACT_TYPE_PHONE     = 20;
        private static final int CONTACT_TYPE_EMAIL     = 30;
        private static final int CONTACT_TYPE_WEBSITE   = 40;

        TextView tvName;
        View vAddressesDivider, vPhonesDivider, vEmailsDivider, vWebsiteDivider;
        LinearLayout
                llAddressesContainer, llPhonesContainer,
                llEmailsContainer, llWebsitesContainer;
        ImageView imvContactAddress, imvContactPhone, imvContactEmail, imvContactWebsite;

        LinearLayout llAddresses, llPhones, llEmails, llWebsites;


        private OnDealersListItemClickListener itemListener;
        private LayoutInflater inflater;

        public ItemHolder(View view, LayoutInflater inflater, OnDealersListItemClickListener itemListener) {
            super(view);
            this.inflater = inflater;
            this.itemListener = itemListener;

            tvName = view.findViewById(R.id.tv_name);
            vAddressesDivider = view.findViewById(R.id.v_address_divider);
            vPhonesDivider = view.findViewById(R.id.v_phoness_divider);
            vEmailsDivider = view.findViewById(R.id.v_emails_divider);
            vWebsiteDivider = view.findViewById(R.id.v_websites_divider);

            llAddressesContainer = view.findViewById(R.id.ll_address_container);
            llPhonesContainer = view.findViewById(R.id.ll_phones_container);
            llEmailsContainer = view.findViewById(R.id.ll_emails_container);
            llWebsitesContainer = view.findViewById(R.id.ll_websites_container);

            imvContactAddress = view.findViewById(R.id.img_contact_address);
            imvContactPhone = view.findViewById(R.id.img_contact_phone);
            imvContactEmail = view.findViewById(R.id.img_contact_email);
            imvContactWebsite = view.findViewById(R.id.img_contact_website);

            llAddresses = view.findViewById(R.id.ll_addresses);
            llPhones = view.findViewById(R.id.ll_phones);
            llEmails = view.findViewById(R.id.ll_emails);
            llWebsites = view.findViewById(R.id.ll_websites);

        }

        @Override
        public void onClick(View view) {

            Object tag = view.getTag();
            // Only contact views built in setContactsAndVisibility carry a TagHolder. Other tags
            // are ignored.
            if (tag == null) return;

            // A tag whose type is none of the four codes gives no callback.
            if (tag instanceof TagHolder) {
                TagHolder holder = (TagHolder) tag;
                switch (holder.contactType) {
                    case CONTACT_TYPE_ADDRESS:   itemListener.onAddressClick(holder.contactValue); break;
                    case CONTACT_TYPE_EMAIL:   itemListener.onEmailClick(holder.contactValue); break;
                    case CONTACT_TYPE_PHONE:   itemListener.onPhoneClick(holder.contactValue); break;
                    case CONTACT_TYPE_WEBSITE:   itemListener.onWebsiteClick(holder.contactValue); break;
                }
            }
        }

        /**
         * Rows are recycled, so every field is set again here; an empty or null name hides the
         * name line.
         */
        public void fillViews(DealerItem model) {
            setTextAndVisibility(tvName, model.getName());

            setContactsAndVisibility(llAddresses, vAddressesDivider, llAddressesContainer, model.getAddresses(), CONTACT_TYPE_ADDRESS);
            setContactsAndVisibility(llPhones, vPhonesDivider, llPhonesContainer, model.getPhones(), CONTACT_TYPE_PHONE);
            setContactsAndVisibility(llEmails, vEmailsDivider, llEmailsContainer, model.getEmails(), CONTACT_TYPE_EMAIL);
            setContactsAndVisibility(llWebsites, vWebsiteDivider, llWebsitesContainer, model.getWebsites(), CONTACT_TYPE_WEBSITE);
        }

        private void setTextAndVisibility(TextView textView, String text) {

            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }

        /**
         * Takes entries as pairs: item[0] is the value passed to the listener and item[1] the text
         * shown, for example {"value", "label"}. Which overload runs depends on the compile-time
         * type of the DealerItem getter. An empty array hides the divider and icon container; a
         * null array would throw.
         */
        private void setContactsAndVisibility(LinearLayout container, View divider, LinearLayout imageContainer, String[][] data, int contactType) {
            if (data.length == 0) {
                divider.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.VISIBLE);
                // A recycled row still holds the previous dealer's contact views, so they are
                // removed before new ones are added.
                container.removeAllViews();
                for (int i = 0; i < data.length; i++) {
                    String item [] = data[i];

                    TextView view = (TextView) inflater.inflate(R.layout.dealer_contact_text, container, false);

                    view.setTag(new TagHolder(contactType, item[0]));
                    view.setText(item[1]);
                    view.setOnClickListener(this);
                    container.addView(view);
                }
            }
        }

        /**
         * Single-string form: each string is both the text shown and the value passed to the
         * listener.
         */
        private void setContactsAndVisibility(LinearLayout container, View divider, LinearLayout imageContainer, String[] data, int contactType) {
            if (data.length == 0) {
                divider.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.VISIBLE);
                container.removeAllViews();
                for (int i = 0; i < data.length; i++) {
                    TextView view = (TextView) inflater.inflate(R.layout.dealer_contact_text, container, false);
                    view.setTag(new TagHolder(contactType, data[i]));
                    view.setText(data[i]);
                    view.setOnClickListener(this);
                    container.addView(view);
                }
            }
        }

        /**
         * An inner class, so each instance is tied to the holder that built it; it only carries
         * the type code and value for onClick.
         */
        class TagHolder {
            int contactType;
            String contactValue;

            public TagHolder(int contactType, String value) {
                this.contactType = contactType;
                contactValue = value;
            }
        }
    }

}
