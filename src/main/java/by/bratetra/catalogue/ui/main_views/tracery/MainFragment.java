/*
 * Builds a menu screen with a title and three icon entries, sizes the icons to the screen width,
 * and reports taps as numeric positions to an OnActionTraceryListFrgListener. Each tappable view
 * has this fragment as both its click and its touch listener. onTouch plays a press animation and
 * lets the event go on, and onClick turns the view id into a position.
 */
package by.bratetra.catalogue.ui.main_views.tracery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.R;
import by.bratetra.catalogue.ui.common.CommonFrg;
import by.bratetra.catalogue.utils.ImageUtils;
import by.bratetra.catalogue.utils.Utils;

public class MainFragment extends CommonFrg implements View.OnClickListener, View.OnTouchListener {
  private TextView textTitleTracery;
  private ImageView ivAbout;
  private ImageView ivContacts;
  private ImageView ivSelectRegion;
  private LinearLayout llAbout;
  private LinearLayout llContacts;
  private LinearLayout llSelectRegion;
  /**
   * Null unless setOnActionListener gets a listener of this type; clicks are then dropped.
   */
  private OnActionTraceryListFrgListener onActionListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.fragment_main, container, false);
    llAbout = mainView.findViewById(R.id.llAbout);
    llContacts = mainView.findViewById(R.id.llContacts);
    llSelectRegion = mainView.findViewById(R.id.llSelectRegion);
    textTitleTracery = mainView.findViewById(R.id.main_title);
    textTitleTracery.setOnClickListener(this);
    textTitleTracery.setOnTouchListener(this);
    llAbout.setOnClickListener(this);
    llContacts.setOnClickListener(this);
    llSelectRegion.setOnClickListener(this);
    llAbout.setOnTouchListener(this);
    llContacts.setOnTouchListener(this);
    llSelectRegion.setOnTouchListener(this);
    textTitleTracery.setText(Utils.getStringById(R.string.tracery_inscription));
    TextView about = mainView.findViewById(R.id.tvAbout);
    about.setText(R.string.menu_about);
    TextView contacts = mainView.findViewById(R.id.tvContacts);
    contacts.setText(R.string.menu_contacts);
    TextView region = mainView.findViewById(R.id.tvSelectRegion);
    region.setText(R.string.menu_region);
    ivAbout = mainView.findViewById(R.id.ivAbout);
    ivContacts = mainView.findViewById(R.id.ivContacts);
    ivSelectRegion = mainView.findViewById(R.id.ivSelectRegion);
    //set size: three icons per screen width
    int marginItem = getActivity().getResources().getDimensionPixelSize(R.dimen.tr_common_margin);
    // Room is left for four margins before dividing by three. For a 1080-pixel screen and a
    // 24-pixel margin this gives (1080 - 96) / 3 = 328 pixels wide and (int)(328 * 1.16) = 380
    // pixels high.
    int sizeIcon = (ImageUtils.getScreenWidth(getActivity()) - 4 * marginItem) / 3;
    // One LayoutParams object is shared by all three icons, so changing it later changes all of
    // them.
    LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(sizeIcon, (int)(sizeIcon * 1.16));
    iconLayoutParams.leftMargin = marginItem;
    ivAbout.setLayoutParams(iconLayoutParams);
    ivContacts.setLayoutParams(iconLayoutParams);
    ivSelectRegion.setLayoutParams(iconLayoutParams);
    return mainView;
  }

  @Override
  public void setOnActionListener(OnActionCommonFragmentListener listener) {
    if (listener instanceof OnActionTraceryListFrgListener) {
      onActionListener = (OnActionTraceryListFrgListener) listener;
    } else super.setOnActionListener(listener);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The animation starts on press and is cleared on release or cancel.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      Animation anim = AnimationUtils.loadAnimation(App.Companion.getContext(),
          R.anim.alpha_recycler_view_item);
      if (!anim.hasStarted()) {
        v.startAnimation(anim);
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      v.clearAnimation();
    }
    // Returning false leaves the event unconsumed, so the view still handles it and onClick fires.
    return false;
  }

  @Override
  public void updateData(String action) {
  }

  @Override
  public void onClick(View view) {
    // The three entries map to 0, 1 and 2 and the title to 30. Any other id keeps -1 and sends
    // nothing.
    int positionClick = -1;
    if (view.getId() == R.id.llAbout) {
      positionClick = 0;
    } else if (view.getId() == R.id.llContacts) {
      positionClick = 1;
    } else if (view.getId() == R.id.llSelectRegion) {
      positionClick = 2;
    } else if (view.getId() == R.id.main_title) {
      positionClick = 30;
    }
    if (onActionListener != null && positionClick > -1) {
      onActionListener.onItemClick(positionClick);
    }
  }

  /**
   * Receives the position chosen in onClick.
   */
  public interface OnActionTraceryListFrgListener extends OnActionCommonFragmentListener {
    void onItemClick(int position);
  }
}
