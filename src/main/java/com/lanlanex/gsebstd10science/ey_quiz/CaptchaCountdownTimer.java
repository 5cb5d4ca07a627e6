/*
 * Runs the wait after a correct captcha on QuizSubCategory. Each one-second tick shows the seconds
 * left in the captcha view. On finish it puts up a fresh captcha, re-enables input, shows or
 * requests an ad, saves the new count and wait time, and awards coins when the daily limit is
 * reached.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import android.os.CountDownTimer;

class CaptchaCountdownTimer extends CountDownTimer {
    final QuizSubCategory activity;
    final int timer;
    final int count;
    /**
     * Starts at timer and is shown before it is decremented, so the first tick displays the full
     * wait.
     */
    int secondsLeft;

    CaptchaCountdownTimer(QuizSubCategory activity, long millisInFuture, long countDownInterval, int timer, int count) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.timer = timer;
        this.count = count;
        this.secondsLeft = timer;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.captchaText.setText(String.valueOf(secondsLeft));
        secondsLeft--;
    }

    @Override
    public void onFinish() {
        String newCaptcha = String.join(" ", QuizSubCategory.generateCaptcha().split(""));
        activity.captchaText.setText(newCaptcha);
        activity.captchaInput.setText("");
        activity.captchaInput.setEnabled(true);
        activity.submitButton.setEnabled(true);

        if (activity.adManager.isAdLoaded()) {
            activity.adManager.showInterstitialAd();
        } else {
            activity.adManager.requestAd();// request if not loaded
        }
        // the wait grows by one second per solved captcha and falls back to 5 after 20
        activity.prefs.edit()
                .putInt(activity.countKey, count + 1)
                .putInt(activity.timerKey, timer >= 20 ? 5 : timer + 1)
                .apply();
        // count is the value read before the wait began, so with dailyLimit 25 the award fires
        // when the 25th wait ends.
        if (count+1==activity.dailyLimit){
            activity.awardCaptchaCoins();//add coin for daily completion captcha
        }
        activity.updateRemainingCount();
    }
}
