/*
 * Runs a daily captcha task: it shows a six-digit code spaced out digit by digit, checks what the
 * user types, and after a match starts a CaptchaCountdownTimer that writes progress to
 * SharedPreferences. The count and wait time are stored under prefsName and reset when the stored
 * date differs from today. When the daily limit is reached, the timer calls awardCaptchaCoins,
 * which posts the user id with Volley and reports the reply in a toast. Interstitial ads are shown
 * on back and after each wait.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lanlanex.gsebstd10science.R;

import ui.InterstitialAdManager;
import ui.PreferencesStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class QuizSubCategory  extends AppCompatActivity {

    // UI Components
    Button submitButton;
    TextView captchaText;
    EditText captchaInput;
    TextView remainingText;

    /**
     * Shared with CaptchaCountdownTimer, which shows or requests ads through it; submit and back
     * also check it.
     */
    InterstitialAdManager adManager;

    // SharedPreferences
    SharedPreferences prefs;

    // Constants
    final String prefsName = "CaptchaPrefs";
    final String dateKey = "last_date";
    /**
     * countKey and timerKey are also written by CaptchaCountdownTimer, so both classes must read
     * and write the same keys.
     */
    final String countKey = "captcha_count";
    final String timerKey = "captcha_timer";

    /**
     * dailyLimit caps the count checked in onSubmitClicked and is the count at which the timer
     * triggers the coin award; initialTimer is the wait in seconds for the first captcha of a day.
     */
    int dailyLimit = 25;
    int initialTimer = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_sub_category);

        // Initialize views
        submitButton = findViewById(R.id.submit);
        captchaText = findViewById(R.id.captcha);
        captchaInput = findViewById(R.id.captcha_input);
        remainingText = findViewById(R.id.remaining_count);

        // Generate captcha
        String captcha = String.join(" ", generateCaptcha().split(""));
        captchaText.setText(captcha);

        // Ad initialization
        adManager = new InterstitialAdManager(this, this);
        adManager.showBannerAd();
        adManager.requestAd();

        // SharedPreferences init
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        // The day key is compared as plain text, so any change of calendar day by the device clock
        // starts a new day.
        String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        String storedDate = prefs.getString(dateKey, "");

        // reset the daily counter and timer on a new day
        if (!todayDate.equals(storedDate)) {
            prefs.edit()
                    .putString(dateKey, todayDate)
                    .putInt(countKey, 0)
                    .putInt(timerKey, initialTimer)
                    .apply();
        }

        // Runs after the day reset so the first display after a day change shows the full limit.
        updateRemainingCount();

        // Set onClick for submit button
        submitButton.setOnClickListener(this::onSubmitClicked);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The ad is shown only if one is loaded, but the activity finishes either way.
                if (adManager.isAdLoaded()){
                    adManager.showInterstitialAd();
                }
                finish();
            }
        });
    }

    public static String generateCaptcha() {
        // nextInt(900000) gives 0 to 899999, and adding 100000 gives 100000 to 999999, so the code
        // always has six digits and never starts with zero.
        return String.valueOf(new SecureRandom().nextInt(900000) + 100000);
    }

    void awardCaptchaCoins() {
        String userId = String.valueOf(new PreferencesStore(QuizSubCategory.this).getId());
        // Only empty id text stops the request; any other value is posted as is.
        if (userId.isEmpty()) {
            Toast.makeText(QuizSubCategory.this, "User ID not found!", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = "https://quiz-rewards.example/earningapp/add_captcha_coins.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                this::handleAwardResponse,
                this::handleAwardError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                return params;
            }
        };

        // A fresh queue is made per award, and the finished listener stops it once this single
        // request completes, whether it succeeded or failed.
        RequestQueue queue = Volley.newRequestQueue(QuizSubCategory.this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(stringRequest);
    }

    private void handleAwardResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Both fields must exist, because getString throws on a missing key and lands in the
            // catch with the parse error toast; values other than "success" and "already_given"
            // get a generic warning.
            String success = json.getString("success");
            String message = json.getString("message");
            switch (success) {
                case "success":
                    Toast.makeText(QuizSubCategory.this, "🎉 " + message, Toast.LENGTH_LONG).show();
                    break;
                case "already_given":
                    Toast.makeText(QuizSubCategory.this, "❗ " + message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(QuizSubCategory.this, "⚠️ Something went wrong.", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(QuizSubCategory.this, "Error parsing response.", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleAwardError(VolleyError error) {
        error.printStackTrace();
        Toast.makeText(QuizSubCategory.this, "Failed to update coins.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks run in a fixed order: network, loaded ad, non-empty input, daily limit. Only then are
     * the codes compared, so nothing starts while offline or without an ad.
     */
    private void onSubmitClicked(View view) {
        String enteredCaptcha = captchaInput.getText().toString().trim();
        // Removes the display spaces so the shown "1 2 3 4 5 6" equals a typed 123456.
        String correctCaptcha = captchaText.getText().toString().replace(" ", "").trim();
        // Read before the wait and handed to the timer, which saves currentCount + 1 when it
        // finishes; submitting alone does not raise the count.
        int currentCount = prefs.getInt(countKey, 0);
        int timer = prefs.getInt(timerKey, initialTimer);

        if (!isNetworkAvailable()) {
            Toast.makeText(this, "No internet connection!", Toast.LENGTH_LONG).show();
            return;
        }
        if (!adManager.isAdLoaded()) {
            Toast.makeText(this, "Ads not available. Please disable ad-blocker or check internet connection!.", Toast.LENGTH_LONG).show();
            return;
        }
        if (enteredCaptcha.isEmpty()) {
            captchaInput.setError("Please enter the captcha");
            captchaInput.requestFocus();
            return;
        }


        if (currentCount >= dailyLimit) {
            Toast.makeText(this, "Daily limit reached. Try again tomorrow.", Toast.LENGTH_LONG).show();
            return;
        }

        if (enteredCaptcha.equals(correctCaptcha)) {
            Toast.makeText(this, "Captcha Verified! Wait " + timer + " seconds...", Toast.LENGTH_SHORT).show();
            // Disabling both blocks a second submit during the wait; CaptchaCountdownTimer
            // re-enables them in onFinish.
            submitButton.setEnabled(false);
            captchaInput.setEnabled(false);

            // The wait in seconds becomes milliseconds with one-second ticks, so timer 5 gives a
            // 5000 ms countdown.
            new CaptchaCountdownTimer(
                    QuizSubCategory.this,
                    timer * 1000L,
                    1000L,
                    timer,
                    currentCount
            ).start();

        } else {
            Toast.makeText(this, "Invalid captcha. Try again.", Toast.LENGTH_SHORT).show();
            // A wrong entry replaces the code so the next attempt is against a new one; the count
            // and wait stay unchanged.
            captchaText.setText(String.join(" ", generateCaptcha().split("")));
            captchaInput.setText("");
        }
    }

    void updateRemainingCount() {
        int currentCount = prefs.getInt(countKey, 100);
        // With 3 done, 25 - 3 = 22 shows "22 Captcha tasks left"; a remainder of exactly 1 drops
        // the plural s.
        int remaining = dailyLimit - currentCount;

        remainingText.setText(remaining + " Captcha task" + (remaining == 1 ? "" : "s") + " left");
    }
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network counts as offline.
        return net != null && net.isConnected();
    }
}
