package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.shadows.ShadowMediaPlayer;

import jp.co.cybevel.regionselect.bill.Consts;
import jp.co.cybevel.regionselect.music.MusicPlayer;

/**
 * Stand-in for the phone's part that Robolectric lacks, set up as the app's process starts: media
 * info for the raw sounds, so that MediaPlayer.create answers, and the market's billing service,
 * bound for the intent that BillingService sends. A new process also starts with the player's
 * static state fresh.
 */
public class PhoneApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent market = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(market,
                new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()),
                new MarketBillingService());
        MarketBillingService.pays = false;
        MusicPlayer.mp = null;
        MusicPlayer.checkFlg = false;
        MusicPlayer.playFlg = false;
    }
}
