/*
 * Runs a filter panel with three drop-down lists (category, plant and pest) and a search box for
 * product and substance names. Choosing a list row stores its ext id, which is null for row 0. It
 * then reloads the other lists, narrowed by the current choices, and reports all three ids to the
 * OnProductFilterViewListener. Typing in the search box puts every filter back to row 0, offers
 * prefix-matched suggestions from a sorted name list and filters the supplied
 * ProductAutocompleteAdapter. Choosing a filter empties the search box without refiltering. Setup
 * order matters: lists load before their adapters exist, the text listener is created last, and
 * the callback listener and product adapter are attached only after setup.
 */
package by.bratetra.catalogue.ui.main_views.products;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.CategoriesManager;
import by.bratetra.catalogue.objects.managers.PestsManager;
import by.bratetra.catalogue.objects.managers.PlantsManager;
import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.objects.managers.SubstanceManager;
import by.bratetra.catalogue.objects.models.CategoryItem;
import by.bratetra.catalogue.objects.models.PestItem;
import by.bratetra.catalogue.objects.models.PlantItem;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class ProductFilterViewController implements View.OnClickListener {

    /**
     * Prefixed to a category colour with its first three characters dropped, to build the tinted
     * fill; for example "#FF336699" becomes "#70336699" before Color.parseColor.
     */
    private static final String TRANSPARENT_40 = "#70";

    private RelativeLayout mainView;

    private TextView categoryNameView;
    private TextView plantNameView;
    private TextView pestNameView;

    private SearchView searchView;
    private ImageView cancelButton;
    private SimpleCursorAdapter cursorAdapter;
    /**
     * Product names and substance names merged and sorted; each suggestion cursor row uses its
     * index in this list as its id.
     */
    private ArrayList<String> searchSuggestList;

    private ListView categoryList;
    private ListView plantList;
    private ListView pestList;

    private ImageView categoryArrow;
    private ImageView plantArrow;
    private ImageView pestArrow;
    private RelativeLayout categoryContainer;

    private ArrayList<CategoryItem> categoryItemsList;
    private ArrayList<PlantItem> plantItemsList;
    private ArrayList<PestItem> pestItemsList;

    /**
     * Ext ids of the current choices, null while row 0 is chosen; these nulls are what the
     * managers and the listener receive.
     */
    private Integer categorySelectedExtId;
    private Integer plantSelectedExtId;
    private Integer pestSelectedExtId;

    private OnSearchViewTextListener onSearchViewTextListener;

    private PlantsAdapter plantsAdapter;
    private PestsAdapter pestsAdapter;
    private CategoryAdapter categoryAdapter;
    private ProductAutocompleteAdapter productAdapter;
    private OnProductFilterViewListener onFilterDataSelectedListener;

    public ProductFilterViewController(RelativeLayout view,
                                       SearchView searchView,
                                       ProductAutocompleteAdapter productAdapter,
                                       OnProductFilterViewListener filterDataSelectedListener) {
        // Must be set before initFiltersViews, because settingSearchView takes the adapter context
        // from mainView.
        this.mainView = view;
        if (searchView != null) {
            this.searchView = searchView;
        }
        if (view != null) {
            initFiltersViews(view);
        }
        // Assigned only after initFiltersViews, so the row-0 selections made during setup skip the
        // update block and fire no callback.
        onFilterDataSelectedListener = filterDataSelectedListener;
        this.productAdapter = productAdapter;
        // initProducts ran while this.productAdapter was still null, so the adapter is handed to
        // the already created text listener here.
        onSearchViewTextListener.setProductAdapter(productAdapter);
    }

    /**
     * Finds the label, container, arrow and list views for the three filters and starts with every
     * list hidden. settingSearchView must run before the init calls, because each initial
     * selection calls clearSearch, which uses searchView. initProducts runs last, so clearSearch's
     * null checks cover the missing text listener during those first selections.
     */
    protected void initFiltersViews(View view) {
        categoryNameView = view.findViewById(R.id.f_et_0);
        plantNameView = view.findViewById(R.id.f_et_1);
        pestNameView = view.findViewById(R.id.f_et_2);

        final RelativeLayout categoryContainer = view.findViewById(R.id.f_input_container_0);
        categoryContainer.setOnClickListener(this);
        this.categoryContainer = categoryContainer;

        categoryArrow = view.findViewById(R.id.f_im_0);
        plantArrow = view.findViewById(R.id.f_im_1);
        pestArrow = view.findViewById(R.id.f_im_2);

        final RelativeLayout plantContainer = view.findViewById(R.id.f_input_container_1);
        plantContainer.setOnClickListener(this);

        final RelativeLayout pestContainer = view.findViewById(R.id.f_input_container_2);
        pestContainer.setOnClickListener(this);

        categoryList = view.findViewById(R.id.f_search_list_0);
        // The touch listener keeps a scrolling parent from taking over gestures that start on the
        // list.
        categoryList.setOnTouchListener(new OnTouchListViewListener());

        plantList = view.findViewById(R.id.f_search_list_1);
        plantList.setOnTouchListener(new OnTouchListViewListener());

        pestList = view.findViewById(R.id.f_search_list_2);
        pestList.setOnTouchListener(new OnTouchListViewListener());

        categoryList.setVisibility(View.GONE);
        plantList.setVisibility(View.GONE);
        pestList.setVisibility(View.GONE);

        // Категории, растения, вредители, продукты

        settingSearchView();
        loadSearchSuggestList();
        initCategories();
        initPlants();
        initPests();
        initProducts();
    }

    private void settingSearchView() {

        // Starts with no cursor. The SUGGESTION_COLUMN column is bound to text1 of each suggestion row.
        cursorAdapter = new SimpleCursorAdapter(mainView.getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                null,
                new String[]{SUGGESTION_COLUMN},
                new int[]{android.R.id.text1},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        searchView.setSuggestionsAdapter(cursorAdapter);
        searchView.setOnClickListener(this);
        searchView.setOnSuggestionListener(new OnSearchSuggestionListener());

        AutoCompleteTextView searchAutoCompleteTextView = searchView.findViewById(R.id.search_src_text);
        // A threshold of 1 shows suggestions from the first typed character.
        searchAutoCompleteTextView.setThreshold(1);
        searchAutoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Same view as the one looked up just above, here used as an EditText to set the hint
        // colour.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(App.Companion.getContext(), R.color.black));

        cancelButton = searchView.findViewById(R.id.search_close_btn);
        cancelButton.setImageResource(R.drawable.ic_search_cancel);
        // Clicks arrive in onClick, where the cancel button triggers clearSearch(true).
        cancelButton.setOnClickListener(this);

        searchView.setQueryHint(Utils.getStringById(R.string.filter_search_view_hint));

        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(ContextCompat.getColor(App.Companion.getContext(), R.color.transparent));
    }

    private void loadSearchSuggestList() {

        searchSuggestList = new ArrayList<>();
        // Names from both managers are kept, including any that appear in both; sorting puts
        // matches in alphabetical order.
        searchSuggestList.addAll(ProductsManager.getItemsName());
        searchSuggestList.addAll(SubstanceManager.getItemsName());
        Collections.sort(searchSuggestList);
    }


    // Выбор категории

    private void initCategories() {
        // Rows are loaded before categoryAdapter exists, so loadCategoryList skips
        // notifyDataSetChanged this time.
        loadCategoryList(null);
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                categorySelected(pos, true);
            }
        });
        // Shows row 0's name and the neutral colours as the starting state.
        categorySelected(0, true);
    }

    /**
     * Applies a category row: shows its name, colours the container, hides the list, restores the
     * down arrow and empties the search box. With isNeedUpdate set and a listener present, it
     * stores the ext id, reloads plants by category and pest and pests by category and plant, then
     * reports all three ids.
     */
    private void categorySelected(int pos, boolean isNeedUpdate) {

        // Skips label and colour for an empty list or out-of-range pos; the list is still hidden
        // below.
        if (categoryItemsList.size() > 0 && pos < categoryItemsList.size()) {
            categoryNameView.setText(categoryItemsList.get(pos).getName());

            Context context = App.Companion.getContext();
            // The container background must be a GradientDrawable, as the cast requires; its fill
            // and stroke are changed in place.
            GradientDrawable gradientDrawable = (GradientDrawable) categoryContainer.getBackground();
            String color = categoryItemsList.get(pos).getColor();
            int width = context.getResources().getDimensionPixelSize(R.dimen.edit_text_stroke_thickness);

            // Row 0 and rows without a colour get the grey fill and stroke; any other row gets the
            // tinted fill and a stroke in its full colour.
            if (TextUtils.isEmpty(color) || (pos == 0)) {
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.solid_grey_light));
                gradientDrawable.setStroke(width, ContextCompat.getColor(context, R.color.stroke_grey));
            } else {
                gradientDrawable.setColor(Color.parseColor(TRANSPARENT_40 + color.substring(3)));
                gradientDrawable.setStroke(width, Color.parseColor(color));
            }
        }

        categoryList.setVisibility(View.GONE);
        if (isNeedUpdate && onFilterDataSelectedListener != null) {
            // Any pos other than 0 must be a valid index here, because this get has no size check.
            categorySelectedExtId = (pos == 0) ? null : categoryItemsList.get(pos).getExtId();
            loadPlantsList(categorySelectedExtId, pestSelectedExtId);
            loadPestList(categorySelectedExtId, plantSelectedExtId);

            onFilterDataSelectedListener.onFilterSelected(categorySelectedExtId, plantSelectedExtId, pestSelectedExtId);
        }

        categoryArrow.setImageResource(R.drawable.ic_filter_arrow_down);
        // false, so the emptied query neither rebuilds suggestions nor refilters products.
        clearSearch(false);
    }

    private void loadCategoryList(Integer parent) {
        // Replaces the list reference; the adapter reads this field on each call, so notifying it
        // is enough to show the new rows.
        categoryItemsList = CategoriesManager.getItemsForChoice(parent);

        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    // Выбор растений

    private void initPlants() {
        // Loads unfiltered plants before plantsAdapter exists, so no notify happens yet.
        loadPlantsList(null, null);
        plantsAdapter = new PlantsAdapter();
        plantList.setAdapter(plantsAdapter);
        plantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                plantSelected(pos, true);
            }
        });
        plantSelected(0, true);
    }

    private void loadPlantsList(Integer category, Integer pest) {
        // Plants narrowed by the chosen category and pest ids; nulls are passed through as they
        // are.
        plantItemsList = PlantsManager.getItemsForChoice(category, pest);
        if (plantsAdapter != null) {
            plantsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a plant row: it stores the ext id, reports all three ids, then reloads pests by
     * category and plant. The plant list itself is not reloaded.
     */
    private void plantSelected(int pos, boolean isNeedUpdate) {
        if (plantItemsList.size() > 0 && pos < plantItemsList.size()) {
            plantNameView.setText(plantItemsList.get(pos).getName());
        }
        plantList.setVisibility(View.GONE);
        if (isNeedUpdate && onFilterDataSelectedListener != null) {
            // Any pos other than 0 must be a valid index, since this get is unguarded.
            plantSelectedExtId = (pos == 0) ? null : plantItemsList.get(pos).getExtId();
            onFilterDataSelectedListener.onFilterSelected(categorySelectedExtId, plantSelectedExtId, pestSelectedExtId);
            loadPestList(categorySelectedExtId, plantSelectedExtId);
        }
        plantArrow.setImageResource(R.drawable.ic_filter_arrow_down);
        clearSearch(false);
    }

    // Выбор вредителя

    private void initPests() {
        // Loads unfiltered pests before pestsAdapter exists.
        loadPestList(null, null);
        pestsAdapter = new PestsAdapter();
        pestList.setAdapter(pestsAdapter);
        pestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                pestSelected(pos, true);
            }
        });
        pestSelected(0, true);
    }

    private void loadPestList(Integer category, Integer plant) {
        // Pests narrowed by the chosen category and plant ids.
        pestItemsList = PestsManager.getItemsForChoice(category, plant);
        if (pestsAdapter != null) {
            pestsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a pest row. Unlike plantSelected, it reloads plants by category and pest before
     * reporting the ids.
     */
    private void pestSelected(int pos, boolean isNeedUpdate) {
        if (pestItemsList.size() > 0 && pos < pestItemsList.size()) {
            pestNameView.setText(pestItemsList.get(pos).getName());
        }
        pestList.setVisibility(View.GONE);
        if (isNeedUpdate && onFilterDataSelectedListener != null) {
            // Any pos other than 0 must be a valid index, since this get is unguarded.
            pestSelectedExtId = (pos == 0) ? null : pestItemsList.get(pos).getExtId();
            loadPlantsList(categorySelectedExtId, pestSelectedExtId);
            onFilterDataSelectedListener.onFilterSelected(categorySelectedExtId, plantSelectedExtId, pestSelectedExtId);
        }
        pestArrow.setImageResource(R.drawable.ic_filter_arrow_down);
        clearSearch(false);
    }


    // Выбор продукта

    private void initProducts() {
        // Created only after every initial selection has run, so those calls to clearSearch saw a
        // null listener.
        onSearchViewTextListener = new OnSearchViewTextListener();
        onSearchViewTextListener.setProductAdapter(productAdapter);
        searchView.setOnQueryTextListener(onSearchViewTextListener);
    }

    /**
     * Puts the labels, the category colour and the selected ext ids back to row 0, and the plant
     * and pest lists back to all rows. Each list must be non-empty, because get(0) is unguarded.
     */
    private void resetFilters() {

        categorySelectedExtId = null;
        plantSelectedExtId = null;
        pestSelectedExtId = null;
        // The lists are reloaded first so that get(0) below reads the unfiltered first rows; the
        // listener is not told of this reset.
        loadPlantsList(null, null);
        loadPestList(null, null);
        categoryNameView.setText(categoryItemsList.get(0).getName());
        plantNameView.setText(plantItemsList.get(0).getName());
        pestNameView.setText(pestItemsList.get(0).getName());

        Context context = App.Companion.getContext();
        GradientDrawable gradientDrawable = (GradientDrawable) categoryContainer.getBackground();
        int width = context.getResources().getDimensionPixelSize(R.dimen.edit_text_stroke_thickness);

        // The same neutral colours that categorySelected uses for row 0.
        gradientDrawable.setColor(ContextCompat.getColor(context, R.color.solid_grey_light));
        gradientDrawable.setStroke(width, ContextCompat.getColor(context, R.color.stroke_grey));

    }

    // HANDLERS

    @Override
    public void onClick(View v) {

        // Cancel empties the query with updates on, so the empty query rebuilds the suggestions
        // with every name and refilters products; the switch below still runs.
        if (v.getId() == cancelButton.getId()) {
            clearSearch(true);
        }

        switch (v.getId()) {

            case R.id.f_et_3:
                // A click from view f_et_3 opens the search field by de-iconifying the search
                // view.
                searchView.setIconified(false);
                break;

            case R.id.f_input_container_0:

                // Opening one list first closes the other two; the arrow check that follows each
                // GONE always gives the down arrow.
                if (plantList.getVisibility() == View.VISIBLE) {
                    plantList.setVisibility(View.GONE);
                    plantArrow.setImageResource(plantList.getVisibility() == View.VISIBLE ? R.drawable.ic_filter_arrow_up : R.drawable.ic_filter_arrow_down);
                }
                if (pestList.getVisibility() == View.VISIBLE) {
                    pestList.setVisibility(View.GONE);
                    pestArrow.setImageResource(pestList.getVisibility() == View.VISIBLE ? R.drawable.ic_filter_arrow_up : R.drawable.ic_filter_arrow_down);
                }

                // Toggles this list and points its arrow up while it is shown.
                categoryList.setVisibility(categoryList.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                categoryArrow.setImageResource(categoryList.getVisibility() == View.VISIBLE ? R.drawable.ic_filter_arrow_up : R.drawable.ic_filter_arrow_down);

                // Takes focus off the search field while a filter list is used.
                searchView.clearFocus();
                break;

            case R.id.f_input_container_1:
                if (categoryList.getVisibility() == View.VISIBLE) {
                    categoryList.setVisibility(View.GONE);
                    categoryArrow.setImageResource(categoryList.getVisibility() == View.VISIBLE ? R.drawable.ic_filter_arrow_up : R.drawable.ic_filter_arrow_down);
                }
                if (pestList.getVisibility() == View.VISIBLE) {
                    pestList.setVisibility(View.GONE);
                    pestArrow.setImageResource(pestList.getVisibility() == View.VISIBLE ? R.drawable.ic_filter_arrow_up : R.drawable.ic_filter_arrow_down);
                }

                plantList.setVisibility(plantList.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                plantArrow.setImageResource(plantList.getVisibility() == View.VISIBLE ? R.drawable.ic_filter_arrow_up : R.drawable.ic_filter_arrow_down);

                searchView.clearFocus();
                break;

            case R.id.f_input_container_2:
                if (categoryList.getVisibility() == View.VISIBLE) {
                    categoryList.setVisibility(View.GONE);
                    categoryArrow.setImageResource(categoryList.getVisibility() == View.VISIBLE ? R.drawable.ic_filter_arrow_up : R.drawable.ic_filter_arrow_down);
                }
                if (plantList.getVisibility() == View.VISIBLE) {
                    plantList.setVisibility(View.GONE);
                    plantArrow.setImageResource(plantList.getVisibility() == View.VISIBLE ? R.drawable.ic_filter_arrow_up : R.drawable.ic_filter_arrow_down);
                }

                pestList.setVisibility(pestList.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                pestArrow.setImageResource(pestList.getVisibility() == View.VISIBLE ? R.drawable.ic_filter_arrow_up : R.drawable.ic_filter_arrow_down);

                searchView.clearFocus();
                break;

        }
    }

    /**
     * With isNeedUpdate false, the flag makes the text change caused by setQuery("") skip the
     * suggestion rebuild and product filtering; the listener then sets the flag back. The second
     * call below makes the flag end up true even if no text-change call consumed it.
     */
    private void clearSearch(boolean isNeedUpdate) {

        if (onSearchViewTextListener != null) {
            onSearchViewTextListener.setUpdateData(isNeedUpdate);
        }

        searchView.setQuery("", false);
        searchView.clearFocus();
        // Collapses the search view back to its icon after the query has been emptied.
        searchView.setIconified(true);

        if (!isNeedUpdate && onSearchViewTextListener != null) {
            onSearchViewTextListener.setUpdateData(true);
        }
    }

    // LISTENERS

    private static class OnTouchListViewListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Asks the parent not to intercept later touch events of this gesture, so the list can
            // scroll inside a scrolling parent.
            ViewParent parent = view.getParent();
            parent.requestDisallowInterceptTouchEvent(true);
            // false, so the list still handles the touch itself for scrolling and item clicks.
            return false;
        }
    }

    /**
     * Column name shared by the suggestion MatrixCursor and the cursor adapter's text1 mapping.
     */
    private static final String SUGGESTION_COLUMN = "searchData";

    private class OnSearchViewTextListener implements SearchView.OnQueryTextListener {

        private ProductAutocompleteAdapter productAdapter;
        /**
         * A one-shot skip flag: when false, the next text change skips suggestions and filtering
         * and then resets it to true.
         */
        private boolean isUpdateData = true;

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(final String query) {

            // The cancel icon shows as active only while the query has text.
            if (TextUtils.isEmpty(query)) {
                cancelButton.setImageResource(R.drawable.ic_search_cancel);
            } else {
                cancelButton.setImageResource(R.drawable.ic_search_cancel_active);
                // Any non-empty text puts every filter back to row 0, so a product search runs
                // with no category, plant or pest chosen.
                resetFilters();
            }

            if (isUpdateData && productAdapter != null) {

                // CursorAdapter needs the _id column; each id is the name's index in
                // searchSuggestList. Matching is by case-insensitive prefix: "ab" matches "Abc"
                // and "abd", and an empty query matches every name.
                final MatrixCursor c = new MatrixCursor(new String[]{BaseColumns._ID, SUGGESTION_COLUMN});
                for (int i = 0; i < searchSuggestList.size(); i++) {
                    if (searchSuggestList.get(i).toLowerCase().startsWith(query.toLowerCase())) {
                        c.addRow(new Object[]{i, searchSuggestList.get(i)});
                    }
                }

                // changeCursor also closes the previous suggestion cursor.
                cursorAdapter.changeCursor(c);
                // The product list is filtered with the same lowercased query.
                productAdapter.getFilter().filter(query.toLowerCase());
            } else {
                // The skipped change consumes the flag.
                isUpdateData = true;
            }

            // false leaves the default SearchView handling in place.
            return false;
        }

        public ProductAutocompleteAdapter getProductAdapter() {
            return productAdapter;
        }

        public void setProductAdapter(ProductAutocompleteAdapter productAdapter) {
            this.productAdapter = productAdapter;
        }

        public boolean isUpdateData() {
            return isUpdateData;
        }

        public void setUpdateData(boolean updateData) {
            isUpdateData = updateData;
        }
    }

    private class OnSearchSuggestionListener implements SearchView.OnSuggestionListener {

        @Override
        public boolean onSuggestionSelect(int position) {
            // true marks a keyboard-highlighted suggestion as handled, so the query is left as it
            // is.
            return true;
        }

        @Override
        public boolean onSuggestionClick(int position) {

            // The clicked position indexes the cursor made by the last text change.
            Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
            cursor.moveToPosition(position);
            // Puts the name in the query without submitting it; this text change then runs
            // onQueryTextChange, which resets the filters and filters products.
            searchView.setQuery(cursor.getString(cursor.getColumnIndex(SUGGESTION_COLUMN)), false);
            return true;
        }
    }

    // CUSTOM ADAPTERS

    class PestsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads pestItemsList on each call, so loadPestList followed by notifyDataSetChanged
            // is enough to refresh the list.
            return pestItemsList.size();
        }

        @Override
        public Object getItem(int i) {
            return pestItemsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View result;

            // A recycled row view is reused; otherwise a new row is inflated from
            // product_filter_list_item.
            if (view == null) {
                result = LayoutInflater.from(App.Companion.getContext()).inflate(R.layout.product_filter_list_item, viewGroup, false);
            } else {
                result = view;
            }

            TextView itemNameView = result.findViewById(R.id.item_name);
            itemNameView.setText(pestItemsList.get(i).getName());

            return result;
        }

    }

    /**
     * Same row layout, reuse and position ids as PestsAdapter, backed by plantItemsList.
     */
    class PlantsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return plantItemsList.size();
        }

        @Override
        public Object getItem(int i) {
            return plantItemsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View result;

            if (view == null) {
                result = LayoutInflater.from(App.Companion.getContext()).inflate(R.layout.product_filter_list_item, viewGroup, false);
            } else {
                result = view;
            }

            TextView itemNameView = result.findViewById(R.id.item_name);
            itemNameView.setText(plantItemsList.get(i).getName());

            return result;
        }
    }

    /**
     * Like the other adapters, but each row's background follows the categorySelected rule: grey
     * for row 0 or an empty colour, otherwise the TRANSPARENT_40 tint.
     */
    class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryItemsList.size();
        }

        @Override
        public Object getItem(int i) {
            return categoryItemsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View result;

            if (view == null) {
                result = LayoutInflater.from(App.Companion.getContext()).inflate(R.layout.product_filter_list_item, viewGroup, false);
            } else {
                result = view;
            }

            TextView itemNameView = result.findViewById(R.id.item_name);

            String color = categoryItemsList.get(i).getColor();
            if (TextUtils.isEmpty(color) || (i == 0)) {
                itemNameView.setBackgroundColor(ContextCompat.getColor(App.Companion.getContext(), R.color.solid_grey_light));
            } else {
                itemNameView.setBackgroundColor(Color.parseColor(TRANSPARENT_40 + color.substring(3)));
            }
            itemNameView.setText(categoryItemsList.get(i).getName());

            return result;
        }
    }

    public interface OnProductFilterViewListener {
        /**
         * Receives the three ext ids, with null for any filter left at row 0.
         */
        void onFilterSelected(final Integer categoryID, final Integer plantID, final Integer pestID);
        void onCategorySelected(Integer categoryID);
        void onPlantSelected(Integer plantID);
        void onPestSelected(Integer pestID);
    }
}
