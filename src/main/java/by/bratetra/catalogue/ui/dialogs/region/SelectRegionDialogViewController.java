/*
 * Holds a region dialog's message, region names and selected index, and binds them to the message
 * text and region list found inside a given root view. The selection lives only in
 * selectedPosition: tapping a row sets it and refreshes the adapter, which redraws each row's
 * indicator icon. The setters for message, items and selection must run before setMainView,
 * because binding reads listItems and selectedPosition.
 */
package by.bratetra.catalogue.ui.dialogs.region;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import by.bratetra.catalogue.R;

import java.util.ArrayList;

public class SelectRegionDialogViewController {

    /**
     * Root view in which the message and list views are looked up by id.
     */
    private View mainView;

    private TextView tvMessage;
    private ListView lvRegions;

    private String message;
    private ArrayList<String> listItems;
    /**
     * Null means nothing is chosen; the click listener, the adapter and getSelectedPosition all
     * share this value.
     */
    private Integer selectedPosition;

    /**
     * Leaves every view unbound, so setMainView must run before updateMessage.
     */
    public SelectRegionDialogViewController() {
    }

    public SelectRegionDialogViewController(View view) {
        this.mainView = view;
        initDialogViews(view);
    }

    private void initDialogViews(View view) {
        // With a null view nothing is bound, so tvMessage and lvRegions stay null.
        if (view == null) return;

        this.tvMessage = this.mainView.findViewById(R.id.dialog_regions_content_message);

        this.lvRegions = this.mainView.findViewById(R.id.dialog_regions_lv_regions);
        // Only an in-range index marks a row; with three items, an index of 5 is skipped.
        if (selectedPosition != null && selectedPosition < listItems.size())
            this.lvRegions.setItemChecked(selectedPosition, true);
        final SingleChoiseAdapter adapter = new SingleChoiseAdapter();
        this.lvRegions.setAdapter(adapter);
        this.lvRegions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replacing the index and then notifying the adapter redraws every visible row, so
                // the old row shows the unselected icon again.
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Update the message
     */
    public void updateMessage() {
        // Reads the message at call time, so setMessage has to come first.
        this.tvMessage.setText(this.message);
    }

    public Integer getSelectedPosition() {
        return selectedPosition;
    }

    // Getters & Setters

    public void setMainView(View view) {
        this.mainView = view;
        initDialogViews(view);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListItems(ArrayList<String> listItems) {
        this.listItems = listItems;
    }

    public void setSelectedPosition(Integer selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Reads the controller's current listItems and selectedPosition on each call instead of
     * keeping its own copy.
     */
    public class SingleChoiseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and both its text and its icon are reset below so that no
            // state is left over from the row it showed before.
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_choise_list_item, parent, false);

            ((TextView) convertView.findViewById(R.id.tv_text)).setText(listItems.get(position));

            // With selectedPosition 2, row 2 gets the selected icon and every other row the
            // unselected one; with null, all rows are unselected.
            if (selectedPosition != null && selectedPosition == position)
                ((ImageView) convertView.findViewById(R.id.imv_indicator))
                        .setImageResource(R.drawable.ic_region_selected);
            else
                ((ImageView) convertView.findViewById(R.id.imv_indicator))
                        .setImageResource(R.drawable.ic_region_unselected);

            return convertView;
        }
    }
}
