/*
 * Shows account details from stored UserDefaults values, with no network call. setupView shows
 * either the free or the premium panel, chosen by the stored premium flag, and fills the message
 * and ID texts. setupAdView then loads the banner when allowed. These are whatever values were
 * last stored, for example by the coupon screen's init refresh.
 */
package app.dormefen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dormefen.Application;
import app.dormefen.vpn.R;
import app.utils.UserDefaults;

import com.google.android.gms.ads.AdView;

public class InfoActivity extends AppCompatActivity {
    private LinearLayout ll_free_account;
    private TextView tv_notifications_text;
    private TextView tv_id;
    private LinearLayout ll_premium_account;
    private AdView adViewMiddle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        ll_free_account = findViewById(R.id.ll_free_account);
        ll_premium_account = findViewById(R.id.ll_premium_account);
        tv_notifications_text = findViewById(R.id.tv_notifications_text);
        tv_id = findViewById(R.id.tv_id);
        adViewMiddle = findViewById(R.id.ad_view_middle);
        setupView();
        setupAdView();
    }

    @SuppressLint("SetTextI18n")
    private void setupView() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if (userDefaults.getIsPremiumUser()) {
            ll_free_account.setVisibility(View.GONE);
            ll_premium_account.setVisibility(View.VISIBLE);
        } else {
            ll_free_account.setVisibility(View.VISIBLE);
            ll_premium_account.setVisibility(View.GONE);
        }

        tv_notifications_text.setText(" " + userDefaults.getInfoScreenMessage() + " ");
        tv_id.setText("ID: " + userDefaults.getUdid());
    }

    private void goToMainPage() {
        Intent intent = new Intent(this, DemoActivity.class);
        startActivity(intent);
        finish();
    }


    public void goBack(View view) {
        goToMainPage();
    }

    @Override
    public void onBackPressed() {
        goToMainPage();
        super.onBackPressed();
    }

    /**
     * Finishing here removes this screen from the back stack.
     */
    public void goToPremiumPage(View view) {
        Intent intent = new Intent(this, PremiumActivity.class);

        startActivity(intent);
        finish();
    }

    /**
     * Same gate as the coupon screen, but using the stored info-screen banner flag; exceptions are
     * printed and the banner stays empty.
     */
    private void setupAdView() {
        try {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            if (Application.getInstance().adRequest != null) {
                if (userDefaults.getDisplayInfoScreenBannerAdd()) {
                    adViewMiddle.loadAd(Application.getInstance().adRequest);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
