/*
 * Shows the notification feed as a list and starts the background check that notifies about new
 * feed entries. onCreate sends one Volley request for the feed. parseResponse turns its parallel
 * title, date, link and style arrays into a NotificationAdapter, and showError reports a failed
 * request. Either path hides the progress bar. scheduleWorker enqueues Worker_Sch every two hours
 * once notifications are allowed.
 */
package com.lanlanex.gsebstd10science.notification;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lanlanex.gsebstd10science.R;
import com.lanlanex.gsebstd10science.in_app_notification.Worker_Sch;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import notifyadapter.NotificationAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationList extends AppCompatActivity {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    LinearLayoutManager layoutManager;
    ArrayList<String>titles,dates,links,styles;
    NotificationAdapter adapter;
    /**
     * Same feed that Worker_Sch polls, so the list shows the entries that trigger notifications.
     */
    String url = "https://news-feed.example/notification/api.php?type[]=10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        progressBar = findViewById(R.id.progress_bar);

        StringRequest request = new StringRequest(url,response -> parseResponse(response),error -> showError(error));
        RequestQueue queue = Volley.newRequestQueue(this);
        // Registered before the request is added; the queue stops after its single request
        // finishes, whether it succeeded or failed.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);

        //Schedule for background work to show Inapp notification
        scheduleWorker();
    }

    private void parseResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray title = jsonObject.getJSONArray("title");
            JSONArray date = jsonObject.getJSONArray("date");
            JSONArray link = jsonObject.getJSONArray("link");
            JSONArray style = jsonObject.getJSONArray("style");

            titles = new ArrayList<>();
            dates = new ArrayList<>();
            links = new ArrayList<>();
            styles = new ArrayList<>();

            // All four arrays are read by index up to the title count; any shorter array throws
            // JSONException, which is logged, and the list stays empty.
            for (int i=0;i<title.length();i++){
                titles.add(title.getString(i));
                dates.add(date.getString(i));
                links.add(link.getString(i));
                styles.add(style.getString(i));
            }

            // Argument order is links, titles, dates, styles, which differs from the parse order
            // above.
            adapter = new NotificationAdapter(links,titles,dates,styles,NotificationList.this);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
        }
        catch (Exception e){
            Log.e("ErrorApp",e.toString());
        }
        // Runs after both success and a caught parse error, so the spinner never stays up once a
        // response arrives.
        progressBar.setVisibility(View.GONE);
    }

    private void showError(VolleyError volleyError){
        progressBar.setVisibility(View.GONE);
        Toast.makeText(NotificationList.this,"Something went wrong ! Check Internet !",Toast.LENGTH_LONG).show();
    }

    /**
     * On API 33 and later without POST_NOTIFICATIONS, this only asks for the permission and
     * schedules nothing; the work is enqueued on a later call once it is granted. Request code 100
     * is not read anywhere in this class.
     */
    public void scheduleWorker(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(ContextCompat.checkSelfPermission(NotificationList.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(NotificationList.this,new String[]{Manifest.permission.POST_NOTIFICATIONS},100);
            }
            else {
                PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(Worker_Sch.class,2, TimeUnit.HOURS).build();
                // KEEP leaves an already enqueued My_Work_Manager job as it is, so opening the
                // screen again does not restart its two-hour period.
                WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork("My_Work_Manager", ExistingPeriodicWorkPolicy.KEEP,workRequest);
            }

        }
        else {
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(Worker_Sch.class,2, TimeUnit.HOURS).build();
            WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork("My_Work_Manager", ExistingPeriodicWorkPolicy.KEEP,workRequest);
        }


    }
}
