/*
 * Builds a fixed, in-memory list of tracery entries once in onCreate and shows it in a vertical
 * RecyclerView through TraceryListAdapter. It reuses DescriptionFullViewAct through that class's
 * no-argument constructor, and the list view is looked up in the layout it sets. Back finishes the
 * activity after the base back handling.
 */
package by.bratetra.catalogue.ui.main_views.tracery;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.models.TraceryItem;
import by.bratetra.catalogue.ui.main_views.description.DescriptionFullViewAct;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;

public class TraceryListAct extends DescriptionFullViewAct {
  private RecyclerView recyclerView;
  /**
   * Filled by fillDataList before the adapter is created; it holds 23 items once filled.
   */
  private ArrayList<TraceryItem> listItems;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come first, since the list is handed to the adapter just below.
    fillDataList();
    recyclerView = findViewById(R.id.list_item_view);
    TraceryListAdapter adapter = new TraceryListAdapter();
    adapter.setListItems(listItems);
    recyclerView.setHasFixedSize(false);
    // A LinearLayoutManager built from only a context lays items out vertically.
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
  }

  private void fillDataList() {
    // Created lazily. Each call appends to any items already there, so it is called once, from
    // onCreate.
    if (listItems == null) {
      listItems = new ArrayList<>();
    }
    // Position 0 holds only text, built with the one-argument constructor.
    listItems.add(new TraceryItem(Utils.getStringById(R.string.tracery_all)));
    // Positions 1 to 3 are the ground, seed and harvest summaries, in the same order as
    // TRACERY_GROUND to TRACERY_HARVEST.
    listItems.add(new TraceryItem(R.drawable.tracery_ground,
        Utils.getStringById(R.string.tracery_ground_short_description)));
    listItems.add(new TraceryItem(R.drawable.tracery_seed,
        Utils.getStringById(R.string.tracery_seed_short_description)));
    listItems.add(new TraceryItem(R.drawable.tracery_harvest,
        Utils.getStringById(R.string.tracery_harvest_short_description)));
    // Positions 4 to 22 pair tracery_img_1 to tracery_img_19 with the description string of the
    // same number.
    listItems.add(new TraceryItem(R.drawable.tracery_img_1,
        getString(R.string.tracery_description_1)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_2,
        getString(R.string.tracery_description_2)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_3,
        getString(R.string.tracery_description_3)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_4,
        getString(R.string.tracery_description_4)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_5,
        getString(R.string.tracery_description_5)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_6,
        getString(R.string.tracery_description_6)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_7,
        getString(R.string.tracery_description_7)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_8,
        getString(R.string.tracery_description_8)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_9,
        getString(R.string.tracery_description_9)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_10,
        getString(R.string.tracery_description_10)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_11,
        getString(R.string.tracery_description_11)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_12,
        getString(R.string.tracery_description_12)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_13,
        getString(R.string.tracery_description_13)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_14,
        getString(R.string.tracery_description_14)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_15,
        getString(R.string.tracery_description_15)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_16,
        getString(R.string.tracery_description_16)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_17,
        getString(R.string.tracery_description_17)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_18,
        getString(R.string.tracery_description_18)));
    listItems.add(new TraceryItem(R.drawable.tracery_img_19,
        getString(R.string.tracery_description_19)));

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.finish();
  }
}
