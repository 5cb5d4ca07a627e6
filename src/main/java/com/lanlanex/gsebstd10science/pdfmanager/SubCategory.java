/*
 * Lists the subcategories of one category. onCreate sends a request for the category named by the
 * cid extra, which Worker_Sch sets to 35 for matching links. populateList builds a
 * SubCategoryAdapter from the parallel id, title, txt and img arrays plus a cid field from the
 * response, and showError reports failures. Either path hides the progress bar.
 */
package com.lanlanex.gsebstd10science.pdfmanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.lanlanex.gsebstd10science.R;

import docadapter.SubCategoryAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategory extends AppCompatActivity {
    ProgressBar progressBar;
    RecyclerView recyclerView;
    SubCategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);

        //initialize progress bar and other view components
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);



        //send request for json file
        RequestQueue queue = Volley.newRequestQueue(this);
        // Added before the request, so the queue stops once its only request finishes, whether it
        // succeeded or failed.
        queue.addRequestFinishedListener(finished -> queue.stop());
        Intent intent = getIntent();
        String cid = intent.getStringExtra("cid");
        // A missing extra makes cid null, which concatenation turns into the text null in the
        // query.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://docs-site.example/docs/json/subcategory.php?cid="+cid, null, response -> populateList(response),this::showError);
        queue.add(request);

    }

    private void populateList(JSONObject response){
        // Logs the whole response body at debug level.
        Log.d("response",response.toString());
        try {
            //create list for storing received data from json
            ArrayList<String>id,title,txt,img;
            id = new ArrayList<>();
            title = new ArrayList<>();
            txt = new ArrayList<>();
            img = new ArrayList<>();
            JSONArray j_id,j_title,j_txt,j_img;
            String cid;
            j_id = response.getJSONArray("id");
            j_title = response.getJSONArray("title");
            j_txt = response.getJSONArray("txt");
            j_img = response.getJSONArray("img");
            // The adapter gets the cid read from the response, not the one from the intent; a
            // missing cid key throws and is handled below.
            cid = response.getString("cid");
            // Bounded by the id array; a shorter title, txt or img array throws JSONException.
            for(int i=0;i<j_id.length();i++){
                id.add(j_id.getString(i));
                title.add(j_title.getString(i));
                txt.add(j_txt.getString(i));
                img.add(j_img.getString(i));
            }

            //set adapter and layout manager
            this.adapter = new SubCategoryAdapter(this,id,title,txt,img,cid);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(this.adapter);

            //Set other component visibility
            progressBar.setVisibility(View.GONE);
        }
        catch (JSONException e){
            // On malformed JSON the spinner is hidden and the exception text is toasted, leaving
            // the list empty.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(SubCategory.this,e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request failures, such as no network or an error status, end here with the Volley error text
     * toasted.
     */
    private void showError(VolleyError volleyError){
        progressBar.setVisibility(View.GONE);
        Toast.makeText(SubCategory.this,volleyError.toString(),Toast.LENGTH_SHORT).show();


    }


}
