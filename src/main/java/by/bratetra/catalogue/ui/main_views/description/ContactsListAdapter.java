/*
 * Adapts a list of DealerItem cards to a RecyclerView and appends one disclaimer row after them.
 * getItemViewType marks the position equal to the list size as DISCLAIMER and every earlier one as
 * CONTACT. onCreateViewHolder inflates a matching holder, and onBindViewHolder fills only the
 * contact holders. ItemHolder turns each address, phone, email and website into a tappable
 * TextView that carries a TagHolder. Its onClick sends the tagged value to the listener given to
 * the adapter's constructor. setData must receive a non-null list before the RecyclerView queries
 * the adapter.
 */
package by.bratetra.catalogue.ui.main_views.description;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.models.DealerItem;
import by.bratetra.catalogue.ui.main_views.dealers.OnDealersListItemClickListener;

import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.ArrayList;

public class ContactsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the code
     * only needs the two to differ.
     */
    public static final int CONTACT = 50;
    public static final int DISCLAIMER = 60;
    /**
     * Taken from the parent in onCreateViewHolder and passed on to fillViews, so it is set by the
     * time any row is bound.
     */
    private Context context;
    private ArrayList<DealerItem> listItems;
    OnDealersListItemClickListener itemListener;

    public ContactsListAdapter(OnDealersListItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        context = parent.getContext();
        switch (viewType) {
            case CONTACT:
                View view = inflater.inflate(R.layout.dealers_list_item, parent, false);
                return new ContactsListAdapter.ItemHolder(view, inflater, itemListener);
            case DISCLAIMER:
                View disclaimerView = inflater.inflate(R.layout.disclaimer_list_item, parent, false);
                return new ContactsListAdapter.DisclaimerHolder(disclaimerView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The last position is the disclaimer. Its text is set once in the DisclaimerHolder
        // constructor, so there is nothing to bind. Every other position is cast to ItemHolder.
        if (position != listItems.size()) {
            DealerItem item = listItems.get(position);
            ItemHolder holder = (ItemHolder) viewHolder;
            holder.fillViews(item, context);
        }
    }

    // One extra row at the end for the disclaimer
    @Override
    public int getItemCount() {
        return listItems.size() + 1;
    }

    /**
     * Stores the reference without notifying the adapter. A list swapped in after it is shown
     * needs a separate notify call before it is redrawn.
     */
    public void setData(ArrayList<DealerItem> listItems) {
        this.listItems = listItems;
    }

    /**
     * Returns the same list object that was given to setData, not a copy.
     */
    public ArrayList<DealerItem> getItemsList() {
        return listItems;
    }

    /**
     * Holds the views of one contact card. The holder itself is the click listener for every
     * contact row it creates.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final static int CONTACT_TYPE_ADDRESS = 10;
        private final static int CONTACT_TYPE_PHONE = 20;
        private final static int CONTACT_TYPE_EMAIL = 30;
        private final static int CONTACT_TYPE_WEBSITE = 40;

        /**
         * Attached as the tag of each contact TextView. contactValue is what reaches the listener,
         * and for two-part entries it can differ from the text shown.
         */
        class TagHolder {
            int contactType;
            String contactValue;

            public TagHolder(int contactType, String contactValue) {
                this.contactType = contactType;
                this.contactValue = contactValue;
            }
        }

        private LayoutInflater inflater;
        private OnDealersListItemClickListener itemListener;

        TextView tvName;
        View vAddressesDivider;
        View vPhonesDivider;
        View vEmailsDivider;
        View vWebsiteDivider;
        LinearLayout llAddressesContainer;
        LinearLayout llPhonesContainer;
        LinearLayout llEmailsContainer;
        LinearLayout llWebsitesContainer;

        ImageView imvContactAddress;
        ImageView imvContactPhone;
        ImageView imvContactEmail;
        ImageView imvContactWebsite;

        LinearLayout llAddresses;
        LinearLayout llPhones;
        LinearLayout llEmails;
        LinearLayout llWebsites;


        /**
         * Looks up every card view once, so that rebinding a recycled holder does not search the
         * layout again.
         */
        public ItemHolder(
                View itemView,
                LayoutInflater inflater,
                OnDealersListItemClickListener itemListener) {
            super(itemView);

            this.inflater = inflater;
            this.itemListener = itemListener;
            tvName = itemView.findViewById(R.id.tv_name);
            vAddressesDivider = itemView.findViewById(R.id.v_address_divider);
            vPhonesDivider = itemView.findViewById(R.id.v_phoness_divider);
            vEmailsDivider = itemView.findViewById(R.id.v_emails_divider);
            vWebsiteDivider = itemView.findViewById(R.id.v_websites_divider);
            llAddressesContainer = itemView.findViewById(R.id.ll_address_container);
            llPhonesContainer = itemView.findViewById(R.id.ll_phones_container);
            llEmailsContainer = itemView.findViewById(R.id.ll_emails_container);
            llWebsitesContainer = itemView.findViewById(R.id.ll_websites_container);

            imvContactAddress = itemView.findViewById(R.id.img_contact_address);
            imvContactPhone = itemView.findViewById(R.id.img_contact_phone);
            imvContactEmail = itemView.findViewById(R.id.img_contact_email);
            imvContactWebsite = itemView.findViewById(R.id.img_contact_website);

            llAddresses = itemView.findViewById(R.id.ll_addresses);
            llPhones = itemView.findViewById(R.id.ll_phones);
            llEmails = itemView.findViewById(R.id.ll_emails);
            llWebsites = itemView.findViewById(R.id.ll_websites);
        }

        @Override
        public void onClick(View v) {
            // Views with no TagHolder tag, and tags with an unknown contact type, are ignored.
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            if (tag instanceof TagHolder) {
                TagHolder detailsTag = (TagHolder) tag;
                switch (detailsTag.contactType) {
                    case CONTACT_TYPE_ADDRESS:
                        itemListener.onAddressClick(detailsTag.contactValue);
                        break;
                    case CONTACT_TYPE_PHONE:
                        itemListener.onPhoneClick(detailsTag.contactValue);
                        break;
                    case CONTACT_TYPE_EMAIL:
                        itemListener.onEmailClick(detailsTag.contactValue);
                        break;
                    case CONTACT_TYPE_WEBSITE:
                        itemListener.onWebsiteClick(detailsTag.contactValue);
                        break;
                    default:
                        break;
                }
            }

        }

        public void fillViews(DealerItem item, Context context) {
            // A null or empty name hides the name view.
            setTextAndVisibility(tvName, item.getName());

            // Addresses use the String[][] overload; the check below indexes each entry as a pair.
            setContactsAndVisibility(llAddresses, vAddressesDivider, llAddressesContainer, item.getAddresses(), CONTACT_TYPE_ADDRESS);
            setContactsAndVisibility(llPhones, vPhonesDivider, llPhonesContainer, item.getPhones(), CONTACT_TYPE_PHONE);
            setContactsAndVisibility(llEmails, vEmailsDivider, llEmailsContainer, item.getEmails(), CONTACT_TYPE_EMAIL);
            setContactsAndVisibility(llWebsites, vWebsiteDivider, llWebsitesContainer, item.getWebsites(), CONTACT_TYPE_WEBSITE);
            // When the first address's shown text is a single space, the whole address section is
            // hidden. This must run after setContactsAndVisibility, which would otherwise make the
            // container visible again. It needs getAddresses() to be non-null and its first entry
            // to hold at least two elements.
            if (item.getAddresses().length > 0 && item.getAddresses()[0][1].equals(" ")) {
                llAddressesContainer.setVisibility(View.GONE);
            }
        }

        /**
         * TextUtils.isEmpty treats null the same as an empty string.
         */
        private void setTextAndVisibility(TextView textView, String text) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }

        /**
         * Each entry is a pair: value[0] goes into the tag and reaches the listener, and value[1]
         * is the visible text. For {{"a", "b"}}, one row shows b and a tap passes a along with the
         * given contact type.
         */
        private void setContactsAndVisibility(LinearLayout llContacts, View divider,
                                             LinearLayout container, String[][] values,
                                             int contactType) {
            // An empty array hides the divider and the container but leaves any rows from an
            // earlier bind inside the hidden list.
            if (values.length == 0) {
                divider.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                // Holders are reused for other items, so earlier rows are cleared first. Without
                // this, rebinding would append to the previous item's contacts.
                llContacts.removeAllViews();
                for (int i = 0; i < values.length; i++) {
                    String value[] = values[i];
                    TextView view = (TextView) inflater.inflate(R.layout.dealer_contact_text, llContacts, false);
                    view.setTag(new TagHolder(contactType, value[0]));
                    view.setText(value[1]);
                    view.setOnClickListener(this);
                    llContacts.addView(view);
                }
            }
        }

        /**
         * Single-string version: the same string is shown and passed to the listener.
         */
        private void setContactsAndVisibility(LinearLayout llContacts, View divider,
                                             LinearLayout container, String[] values,
                                             int contactType) {
            if (values.length == 0) {
                divider.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                llContacts.removeAllViews();
                for (int i = 0; i < values.length; i++) {
                    String value = values[i];
                    TextView view = (TextView) inflater.inflate(R.layout.dealer_contact_text, llContacts, false);
                    view.setTag(new TagHolder(contactType, value));
                    view.setText(value);
                    view.setOnClickListener(this);
                    llContacts.addView(view);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With two items this returns CONTACT for positions 0 and 1 and DISCLAIMER for position 2,
        // the extra row counted by getItemCount.
        return position == listItems.size() ? DISCLAIMER : CONTACT;
    }

    /**
     * The layout root must be a JustifiedTextView because of the cast below. Its text comes from a
     * string resource through the application context and is never rebound.
     */
    public static class DisclaimerHolder extends RecyclerView.ViewHolder {

        public DisclaimerHolder(View itemView) {
            super(itemView);
            ((JustifiedTextView) itemView).setText(App.Companion.getContext().getString(R.string.disclaimer));
        }
    }
}
