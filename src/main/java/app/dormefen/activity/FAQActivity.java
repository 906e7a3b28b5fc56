/*
 * Shows three expandable question-and-answer pairs fetched from the server. onCreate binds the
 * views and calls getFaqData, which shows a progress dialog and posts device, app and stored
 * user-type details. populateFaqs fills the three fixed slots from the response and only then
 * calls setAdView, so the banner waits for a parsed reply. Each openQuestion method flips its own
 * boolean together with its panel visibility and arrow icon, so flag and panel must change
 * together.
 */
package app.dormefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dormefen.Application;
import app.dormefen.requestHandler.ApiUtils;
import app.dormefen.vpn.R;
import app.utils.UserDefaults;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends AppCompatActivity {

    /**
     * One expanded-state flag per slot. Each starts false, so the first tap on a question sets its
     * panel VISIBLE and shows the up arrow.
     */
    private boolean isOneOpen = false;
    private boolean isTwoOpen = false;
    private boolean isThreeOpen = false;

    private ImageView ivArrowOne, ivArrowTwo, ivArrowThree;
    private LinearLayout ansViewOne, ansViewTwo, ansViewThree;

    private TextView tvQuesOne, tvQuesTwo, tvQuesThree;
    private TextView tvAnsOne, tvAnsTwo, tvAnsThree;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        ivArrowOne = findViewById(R.id.right_icon_one);
        ivArrowTwo = findViewById(R.id.right_icon_two);
        ivArrowThree = findViewById(R.id.right_icon_three);

        ansViewOne = findViewById(R.id.ans_view_one);
        ansViewTwo = findViewById(R.id.ans_view_two);
        ansViewThree = findViewById(R.id.ans_view_three);

        tvQuesOne = findViewById(R.id.tv_ques_one);
        tvQuesTwo = findViewById(R.id.tv_ques_two);
        tvQuesThree = findViewById(R.id.tv_ques_three);

        tvAnsOne = findViewById(R.id.tv_ans_one);
        tvAnsTwo = findViewById(R.id.tv_ans_two);
        tvAnsThree = findViewById(R.id.tv_ans_three);

        adView = findViewById(R.id.ad_view_faq);

        getFaqData();
    }

    /**
     * Toggles slot one: open → GONE with the down arrow, closed → VISIBLE with the up arrow.
     */
    public void openQuestionOne(View view) {
        if (isOneOpen) {
            isOneOpen = false;
            ansViewOne.setVisibility(View.GONE);
            ivArrowOne.setImageResource(R.drawable.arrow_down);
        } else {
            isOneOpen = true;
            ansViewOne.setVisibility(View.VISIBLE);
            ivArrowOne.setImageResource(R.drawable.arrow_up);
        }
    }

    /**
     * Same toggle as openQuestionOne, for the second slot.
     */
    public void openQuestionTwo(View view) {
        if (isTwoOpen) {
            isTwoOpen = false;
            ansViewTwo.setVisibility(View.GONE);
            ivArrowTwo.setImageResource(R.drawable.arrow_down);
        } else {
            isTwoOpen = true;
            ansViewTwo.setVisibility(View.VISIBLE);
            ivArrowTwo.setImageResource(R.drawable.arrow_up);
        }
    }

    /**
     * Same toggle, for the third slot.
     */
    public void openQuestionThree(View view) {
        if (isThreeOpen) {
            isThreeOpen = false;
            ansViewThree.setVisibility(View.GONE);
            ivArrowThree.setImageResource(R.drawable.arrow_down);
        } else {
            isThreeOpen = true;
            ansViewThree.setVisibility(View.VISIBLE);
            ivArrowThree.setImageResource(R.drawable.arrow_up);
        }
    }

    /**
     * Finishing after the start keeps this screen off the back stack.
     */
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
     * Sends the stored user type along with the device and app fields. The progress dialog opened
     * here is hidden by both the success and error callbacks. The retry policy allows 20,000 ms
     * per attempt with one retry.
     */
    private void getFaqData() {
        ApiUtils apiUtils = new ApiUtils();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        Application.getInstance().showProgressDialog(FAQActivity.this, "Getting FAQ Data");

        JSONObject params = new JSONObject();
        try {
            params.put("deviceID", apiUtils.getDeviceID(this.getApplicationContext()));
            params.put("deviceType", apiUtils.getDeviceType());
            params.put("devicePlatform", apiUtils.getDevicePlatform());
            params.put("deviceVersion", apiUtils.getDeviceVersion());
            params.put("appVersion", apiUtils.getAppVersion(this.getApplicationContext()));
            params.put("userType", userDefaults.getUserType());
            params.put("brandCode", apiUtils.getBrandCode());
            params.put("versionCode", apiUtils.getVersionCode());
            params.put("versionName", apiUtils.getVersionName());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, apiUtils.getFaqsURL(), params,
                response -> populateFaqs(response), error -> {
                    Log.e("Get FAQ Error : ", error.toString());
                    Application.getInstance().hideProgressDialog();
                });

        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                1,
                1.0f));

        Application.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Array index i maps to slot i+1. Entries past index 2 are read but not shown, so five entries
     * fill the three slots from the first three. With fewer than three, the remaining slots keep
     * their layout text. A missing "question" or "answer" at index i throws with the earlier slots
     * already filled, and setAdView is skipped.
     */
    private void populateFaqs(JSONObject response) {
        Log.e("Get Faq Response : ", response.toString());
        Application.getInstance().hideProgressDialog();
        try {
            JSONArray faqsArray = response.getJSONArray("faqsResArray");
            for (int i = 0; i < faqsArray.length(); i++) {
                JSONObject object = faqsArray.getJSONObject(i);

                String question = object.getString("question");
                String answer = object.getString("answer");

                if (i == 0) {
                    tvQuesOne.setText(question);
                    tvAnsOne.setText(answer);
                } else if (i == 1) {
                    tvQuesTwo.setText(question);
                    tvAnsTwo.setText(answer);
                } else if (i == 2) {
                    tvQuesThree.setText(question);
                    tvAnsThree.setText(answer);
                }
            }

            setAdView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the banner only when the stored user type equals "1", ignoring case. Any exception
     * from loadAd is caught and printed.
     */
    private void setAdView() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if (userDefaults.getUserType().equalsIgnoreCase("1")) {
            try {
                adView.loadAd(Application.getInstance().adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
