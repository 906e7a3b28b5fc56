/*
 * Shows the upgrade-plan layout and loads its banner only for a stored user type of "1". goBack
 * has an empty body.
 */
package app.dormefen.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.dormefen.Application;
import app.dormefen.vpn.R;
import app.utils.UserDefaults;

import com.google.android.gms.ads.AdView;

public class UpgradePlanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_plan);

        AdView adViewUpgrade = findViewById(R.id.ad_view_upgrade);

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // "1" is neither the trial value "2" nor the purchase value "3" written by
        // PremiumActivity. Any exception from loadAd is printed and the screen stays without the
        // banner.
        if(userDefaults.getUserType().equalsIgnoreCase("1")) {
            try {
                adViewUpgrade.loadAd(Application.getInstance().adRequest);
            } catch(Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    public void goBack(View view) {

    }
}
