/*
 * Base screen that inflates a layout chosen either by a subclass constructor or by an integer
 * intent extra. It then sets up the toolbar and back handling, and an optional header string from
 * a second extra.
 */
package by.bratetra.catalogue.ui.main_views.description;

import android.os.Bundle;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.ui.common.BaseActivity;
import by.bratetra.catalogue.utils.IntentUtils;

public class DescriptionFullViewAct extends BaseActivity {
    public static final int ABOUT = 10;
    public static final int CONTACTS = 20;
    public static final int TRACERY_LIST = 30;

    protected int layoutId;

    public DescriptionFullViewAct() {
        this(0);
    }

    /**
     * Any non-positive id is stored as 0, which tells onCreate to pick the layout from the intent.
     */
    public DescriptionFullViewAct(int layoutId) {
        super();
        if (layoutId > 0) {
            this.layoutId = layoutId;
        } else {
            this.layoutId = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutId == 0) {
            // A missing extra reads as 0 and, like any unknown code, falls through to the catalog
            // layout; CONTACTS (20) selects the contacts layout.
            int currentFragment = getIntent().getIntExtra(IntentUtils.EXTRA_PARAM_0, 0);
            switch (currentFragment) {
                case ABOUT:
                    layoutId = R.layout.about_full_view_act;
                    break;
                case CONTACTS:
                    layoutId = R.layout.contatcs_full_view_act;
                    break;
                case TRACERY_LIST:
                    layoutId = R.layout.tracery_list_act;
                    break;

                default:
                    layoutId = R.layout.catalog_full_view_act;
                    break;
            }
        }
        super.setContentView(layoutId);
        initToolbar();
        initBack();
        // The header is changed only when this extra is present.
        String headerString = getIntent().getStringExtra(IntentUtils.EXTRA_PARAM_1);
        if (headerString != null) {
            setHeader(headerString);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
