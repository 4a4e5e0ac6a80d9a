package sim.salud.cartillaVacunacion2;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

/**
 * Stand-in for the ad banner: no ad SDK is part of this build, so it only adds a plain
 * placeholder banner, and only when ConsentManager says ads may be requested.
 */
public class LayoutAnuncio {
    public static void attachAd(LinearLayout layout) {
        if (!ConsentManager.getInstance(layout.getContext()).canRequestAds()) {
            return;
        }
        TextView banner = new TextView(layout.getContext());
        banner.setText(R.string.publicidad);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setTextColor(Color.BLACK);
        banner.setMinHeight(AppUtils.dpToPx(layout.getResources(), 50));
        layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
