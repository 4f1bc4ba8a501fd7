/*
 * Stand-in for the IronSource SDK's rewarded video listener (an ad network's SDK, not rebuilt here).
 */
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;
import com.ironsource.c.e.k;

public interface ay {
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdRewarded(k placement);

    void onRewardedVideoAdShowFailed(b_2 error);

    void onRewardedVideoAdClicked(k placement);
}
