/*
 * Passes a connectivity broadcast to the screen that created this receiver, calling that screen's
 * refresh method; each screen builds it with itself as the context in onResume and unregisters it
 * in onPause.
 */
package com.oblalix.lte4gmode.SplashExit.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblalix.lte4gmode.App_cont.HomeActivity;
import com.oblalix.lte4gmode.SplashExit.activities.S_ExitActivity;
import com.oblalix.lte4gmode.SplashExit.activities.S_FirstSplashActivity;
import com.oblalix.lte4gmode.SplashExit.activities.S_SecondSplashActivity;

public class S_NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Screen that built this receiver; it stays null with the no-argument constructor, and then
     * onReceive does nothing.
     */
    Context context;

    public S_NetworkChangeReceiver() {
    }

    public S_NetworkChangeReceiver(Context context) {
        this.context = context;
    }





    @Override
    public void onReceive(Context context, Intent intent) {

        // Dispatch uses the stored context, not the broadcast's context parameter, and a context
        // of any other type is ignored.
        if (this.context instanceof S_FirstSplashActivity) {
            ((S_FirstSplashActivity) this.context).onConnectionChanged();
        } else if (this.context instanceof S_SecondSplashActivity) {
            ((S_SecondSplashActivity) this.context).loadAds();
        } else if (this.context instanceof S_ExitActivity) {
            ((S_ExitActivity) this.context).onConnectionChanged();
        } else if (this.context instanceof HomeActivity) {
            ((HomeActivity) this.context).initAds();
        }

    }

}
