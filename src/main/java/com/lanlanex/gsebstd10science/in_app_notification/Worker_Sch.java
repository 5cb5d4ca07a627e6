/*
 * Runs as a periodic background job that fetches a JSON feed of parallel "title" and "link" arrays
 * and posts a system notification for each entry the device has not been notified about yet.
 * doWork sends one Volley request and blocks on a latch until the response is handled or the
 * request fails, then reports success in every case. handleResponse compares the feed with the
 * newest link saved in SharedPreferences by the previous run and calls showNotification for each
 * new entry. showNotification keeps a running id in the same preferences and picks the target
 * activity from the link's prefix.
 */
package com.lanlanex.gsebstd10science.in_app_notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lanlanex.gsebstd10science.R;
import com.lanlanex.gsebstd10science.ey_quiz.QuizSubCategory;
import com.lanlanex.gsebstd10science.ey_quiz.web_view_activity;
import com.lanlanex.gsebstd10science.pdfmanager.PostIndex;
import com.lanlanex.gsebstd10science.pdfmanager.SubCategory;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class Worker_Sch extends Worker {
    Context context;
    NotificationManager notificationManager;
    Notification notification;
    PendingIntent pendingIntent;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Intent intent;
    /**
     * Rebuilt from each response; index i of titles always pairs with index i of links.
     */
    ArrayList<String>titles,links;
    /**
     * Same feed that NotificationList displays, so the notifications match the entries listed
     * there.
     */
    String apiUrl = "https://news-feed.example/notification/api.php?type[]=10";

    public Worker_Sch(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // The application context outlives this worker and is used for preferences, notifications
        // and intents.
        this.context = getApplicationContext();
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.prefs = this.context.getSharedPreferences("MySharedPref",Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Result doWork() {

        // Errors are ignored here; the next periodic run fetches the feed again. The run waits until
        // the feed is handled or has failed, then stops its request queue.
        CountDownLatch done = new CountDownLatch(1);
        // Volley delivers both callbacks on the main thread while doWork runs on a WorkManager
        // background thread, so waiting on the latch does not block them. Each path counts down
        // exactly once.
        StringRequest request = new StringRequest(apiUrl, response -> { handleResponse(response); done.countDown(); }, error -> done.countDown());
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(request);
        try {
            // An interrupt ends the wait early; the queue is still stopped and the run still
            // reports success.
            done.await();
        } catch (InterruptedException ignored) {
        }
        // A new queue is built on every run, so stopping it releases its dispatcher threads
        // instead of leaving them running between runs.
        queue.stop();

        return Result.success();
    }

    private void handleResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray title = jsonObject.getJSONArray("title");
            JSONArray link = jsonObject.getJSONArray("link");

            titles = new ArrayList<>();
            links = new ArrayList<>();
            // The loop is bounded by the title array; a link array shorter than that throws
            // JSONException, which the catch below logs.
            for (int i=0;i<title.length();i++){
                titles.add(title.getString(i));
                links.add(link.getString(i));
            }

            String NotificationLink =  prefs.getString("NotificationLink","");
            editor = prefs.edit();
            // No saved link means a first run: the newest link is stored and the first three
            // entries are shown. An index out of range here is caught and logged like a parse
            // error.
            if(NotificationLink.isEmpty()){
                editor.putString("NotificationLink",links.get(0));
                editor.apply();

                //Show Notification
                showNotification(titles.get(0),links.get(0));
                showNotification(titles.get(1),links.get(1));
                showNotification(titles.get(2),links.get(2));
            }
            else {
                // Show every entry newer than the last one already shown
                int i = 0;
                // Entries are taken as newest first. Example: links [c, b, a] with saved link b
                // shows c, stops at b, then saves c. If the saved link is not in the feed, every
                // entry is shown.
                while (i < links.size()) {
                    if (NotificationLink.equals(links.get(i))) {
                        break;
                    }
                    showNotification(titles.get(i), links.get(i));
                    ++i;
                }
                // Saving the feed's first link makes it the stopping point for the next run.
                editor.putString("NotificationLink",links.get(0));
                editor.apply();
            }

        }
        catch (Exception e){
            // Any exception from parsing, indexing or posting is only logged, and doWork still
            // returns success.
            Log.e("ErrorApp",e.toString());
        }

    }

    void showNotification(String title,String link){
        //Next notification id, stored in preferences
        int notificationId = prefs.getInt("notificationId",0);

        editor = prefs.edit();
        // Example: the first call finds 0, posts with id 0 and stores 1; the next call reads 1,
        // posts with id 2 and stores 2, and each later call adds one.
        if (notificationId==0){

            //save notification id if already not
            editor.putInt("notificationId", 1);
            editor.apply();
        }
        else {
            notificationId++;
            editor.putInt("notificationId",notificationId);
            editor.apply();
        }

        //check link and attach with intent
        if (link.startsWith("https://quiz-site.example/exam/")){
            String splitted_string[] = link.split("/");
            intent = new Intent(context,QuizSubCategory.class);
            intent.putExtra("cid",splitted_string[4]);
            intent.putExtra("sid",splitted_string[5]);
        }
        else if (link.startsWith("https://docs-site.example/docs/4/")){
            // Index 4 here is the path segment right after "docs", so cid is always "4" and sid is
            // the segment after it.
            String splitted_string[] = link.split("/");
            intent = new Intent(context,PostIndex.class);
            intent.putExtra("cid",splitted_string[4]);
            intent.putExtra("sid",splitted_string[5]);
        }
        else if (link.startsWith("https://docs-site.example/docs/35/")){
            intent = new Intent(context, SubCategory.class);
            intent.putExtra("cid","35");
        }
        else {
            intent = new Intent(context, web_view_activity.class);//fall back intent..show web page
            intent.putExtra("key",link);
        }

        // Using the notification id as the request code keeps each notification's PendingIntent
        // separate, so one link's extras do not replace another's.
        pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_MUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Notification.Builder builder = new Notification.Builder( context, "inAppNotificationChannelId");
            this.notification = builder.setContentText(title)
                    .setContentTitle("Breaking")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true).build();

            // On API 26 and later the channel must exist before notify; it is created on every
            // call, ahead of the notify below.
            notificationManager.createNotificationChannel(
                    new NotificationChannel("inAppNotificationChannelId", "inAppNotificationChannelId", NotificationManager.IMPORTANCE_HIGH)
            );

        }
        else{

            Notification.Builder builder = new Notification.Builder(context);
            this.notification = builder.setContentText(title)
                    .setContentTitle("Breaking")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true).build();

        }

        // With a fresh id per call, each entry appears as its own notification instead of
        // replacing an earlier one.
        notificationManager.notify(notificationId, notification);

    }
}
