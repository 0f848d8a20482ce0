/*
 * Shows the full page for one tracery topic. An intent extra picks ground, seed or harvest, and
 * four switches map that id to the toolbar image, body image, title and description text. It
 * reuses DescriptionFullViewAct with a tracery layout, and subclasses can pass their own layout
 * through the int constructor.
 */
package by.bratetra.catalogue.ui.main_views.tracery;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.ui.main_views.description.DescriptionFullViewAct;
import by.bratetra.catalogue.utils.IntentUtils;
import by.bratetra.catalogue.utils.Utils;

import com.uncopt.android.widget.text.justify.JustifiedTextView;

public class TraceryFullViewAct extends DescriptionFullViewAct {
  public static final int TRACERY_GROUND = 0;
  public static final int TRACERY_SEED = 1;
  public static final int TRACERY_HARVEST = 2;
  /**
   * Set from the intent in onCreate and used by every lookup below.
   */
  protected int itemExtID = 0;
  protected ImageView toolbarMainImage;
  protected JustifiedTextView tvTraceryDescription;

  public TraceryFullViewAct(int layoutId) {
    super(layoutId);
  }

  /**
   * The platform creates activities through this no-argument constructor.
   */
  public TraceryFullViewAct() {
    this(R.layout.tracery_full_view_act);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing extra reads as 0, which shows TRACERY_GROUND.
    itemExtID = getIntent().getIntExtra(IntentUtils.EXTRA_PARAM_0, 0);
    toolbarMainImage = findViewById(R.id.image_item);
    setToolbarImage(toolbarMainImage, itemExtID);
    tvTraceryDescription = findViewById(R.id.tvTraceryDescription);
    setDescriptionImage(findViewById(R.id.imvTracery), itemExtID);
    // toolbarTitle is not declared here; it comes from the base class.
    setTitleText(toolbarTitle, itemExtID);
    setDescriptionText(tvTraceryDescription, itemExtID);
  }

  private void setToolbarImage(ImageView imv, int id) {
    switch (id) {
      case TRACERY_GROUND:
        imv.setImageResource(R.drawable.tracery_ground);
        break;
      case TRACERY_SEED:
        imv.setImageResource(R.drawable.tracery_seed);
        break;
      case TRACERY_HARVEST:
        imv.setImageResource(R.drawable.tracery_harvest);
        break;
      default:
        // Ids outside 0 to 2 fall back to splash_logo_2, here and in setDescriptionImage.
        imv.setImageResource(R.drawable.splash_logo_2);
        break;
    }
  }

  private void setDescriptionImage(ImageView imv, int id) {
    switch (id) {
      case TRACERY_GROUND:
        imv.setImageResource(R.drawable.tracery_ground);
        break;
      case TRACERY_SEED:
        imv.setImageResource(R.drawable.tracery_seed);
        break;
      case TRACERY_HARVEST:
        imv.setImageResource(R.drawable.tracery_harvest);
        break;
      default:
        imv.setImageResource(R.drawable.splash_logo_2);
        break;
    }
  }

  private void setTitleText(TextView tv, int id) {
    // Ids outside 0 to 2 leave title at 0, and that 0 is what goes to getStringById.
    int title = 0;
    switch (id) {
      case TRACERY_GROUND:
        title = R.string.tracery_ground;
        break;
      case TRACERY_SEED:
        title = R.string.tracery_seed;
        break;
      case TRACERY_HARVEST:
        title = R.string.tracery_harvest;
        break;
    }
    tv.setText(Utils.getStringById(title));
  }

  private void setDescriptionText(TextView tv, int id) {
    // As in setTitleText, an unknown id passes 0 on.
    int description = 0;
    switch (id) {
      case TRACERY_GROUND:
        description = R.string.tracery_ground_description;
        break;
      case TRACERY_SEED:
        description = R.string.tracery_seed_descr;
        break;
      case TRACERY_HARVEST:
        description = R.string.tracery_harvest_descr;
        break;
    }
    tv.setText(Utils.getStringById(description));
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.finish();
  }

  @Override
  protected void onDestroy() {
    ((ImageView)findViewById(R.id.imvTracery)).setImageDrawable(null);
    super.onDestroy();
  }
}
