/*
 * Base for the native interstitial layouts shown inside AdActivity. The constructor stores the
 * activity as both the context and the owner, and it inflates the subclass's view once through
 * initView. That view is kept and returned by getBaseView for the activity to place in its
 * container, while loadAd fills it and clean releases it.
 */
package c1x.lib.adhive.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

abstract class BaseInterstitialView {

    private final Context context;
    private final View baseView;
    private final AdActivity adActivity;

    BaseInterstitialView(AdActivity adActivity) {
        this.adActivity = adActivity;
        this.context = adActivity;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initView runs inside this constructor, before the subclass's own field initializers have
        // run, so subclass implementations cannot rely on those fields yet.
        this.baseView = initView(layoutInflater);
    }

    protected abstract View initView(LayoutInflater layoutInflater);

    protected abstract void loadAd(String title, String description, String sponser, String price,
                                   String callToAction, Bitmap primaryImage,
                                   Bitmap secondaryImage, String redirectURL, String videoURL);

    protected abstract void clean();

    Context getContext() {
        return context;
    }

    View getBaseView() {
        return baseView;
    }

    AdActivity getAdActivity() {
        return adActivity;
    }
}
