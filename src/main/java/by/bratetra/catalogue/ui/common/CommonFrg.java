/*
 * Base fragment whose subclasses must implement updateData. It loads each enter and exit animation
 * from the resource id the framework supplies and routes the animation's callbacks to overridable
 * hooks. When an animation ends it reports to the optional CommonFrgActionsListener. The
 * OnActionCommonFragmentListener set here is kept for subclasses to use.
 */
package by.bratetra.catalogue.ui.common;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public abstract class CommonFrg extends Fragment {

    protected OnActionCommonFragmentListener onActionCommonFragmentListener;

    /**
     * Empty interface; subclasses decide which callbacks they expect on the stored listener.
     */
    public interface OnActionCommonFragmentListener {
    }

    private CommonFrgActionsListener commonFrgActionsListener;
    public interface CommonFrgActionsListener{
        void onAnimationEndFrg(CommonFrg curFrg);
        void onResumeFrg(CommonFrg curFrg);
    }


    protected View mainView;

    public abstract void updateData(String str);

    @Override
    public void onDestroyView() {
        // Drops the view reference when the view is destroyed, so a fragment kept on the back
        // stack does not hold a dead view tree.
        mainView = null;
        super.onDestroyView();
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int id) {
        try {
            // When no animation is set, the id is 0 and loading throws; the catch then returns
            // null so the framework applies its default behaviour.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), id);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {onAnimStart();}

                @Override
                public void onAnimationRepeat(Animation animation) {onAnimRepeat();}

                @Override
                public void onAnimationEnd(Animation animation) {onAnimEnd();}
            });
            return anim;
        } catch (Exception e) {
            return null;
        }
    }

    public void setOnActionListener(OnActionCommonFragmentListener onActionCommonFragmentListener){
        this.onActionCommonFragmentListener = onActionCommonFragmentListener;
    }

    public void setCommonFrgActionsListener(CommonFrgActionsListener commonFrgActionsListener) {
        this.commonFrgActionsListener = commonFrgActionsListener;
    }

    protected void onAnimStart() {}

    /**
     * The listener is optional; with none set, the end of an animation is silent.
     */
    protected void onAnimEnd() {
        if (commonFrgActionsListener!=null){
            commonFrgActionsListener.onAnimationEndFrg(this);
        }
    }

    protected void onAnimRepeat() {}

}
