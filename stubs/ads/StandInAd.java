/*
 * Stand-in for the ad network: no network and no real ads. A banner is a plain coloured view with
 * the word "Ad"; an interstitial, once loaded, shows as a plain placeholder screen with that word.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class StandInAd {

    public static View banner(Context context, int slot) {
        return placeholder(context, 50);
    }

    private static TextView placeholder(Context context, int heightDp) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(255, 213, 79));
        view.setHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
        return view;
    }

    public static class Interstitial {
        private final Context context;
        private boolean loaded;

        public Interstitial(Context context, int slot) {
            this.context = context;
        }

        public void load() {
            loaded = true;
        }

        public void show() {
            if (loaded)
                context.startActivity(new Intent(context, InterstitialActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static class InterstitialActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(placeholder(this, 300));
        }
    }
}
