/*
 * Lists the posts of one category and subcategory. onCreate reads the cid and sid extras, which
 * Worker_Sch sets, for example, from a notification link, and requests the post index JSON for
 * them. populateList builds a PostAdapter from the parallel id, title and txt arrays, and
 * showError reports a failed request. Both paths hide the progress bar.
 */
package com.lanlanex.gsebstd10science.pdfmanager;

import android.content.Intent;
import android.os.Bundle;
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

import docadapter.PostAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostIndex extends AppCompatActivity {
    ProgressBar progressBar;
    RecyclerView recyclerView;
    String categoryId;
    String subCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_index);

        //get cid and sid
        Intent intent = getIntent();
        categoryId  = intent.getStringExtra("cid");
        subCategoryId  = intent.getStringExtra("sid");

        //initialize variables
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);

        // The extras go into the query unencoded; a missing extra becomes the text null in the
        // URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://docs-site.example/docs/json/post_index.php?cid="+categoryId+"&sid="+subCategoryId, null, response -> populateList(response),this::showError);
        RequestQueue queue = Volley.newRequestQueue(PostIndex.this);
        // Stops this one-off queue after its single request completes, on success or error.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }

    private void populateList(JSONObject response){
        try {
            ArrayList<String>ids,titles,txt;
            ids = new ArrayList<>();
            titles = new ArrayList<>();
            txt = new ArrayList<>();

            JSONArray jId,jTitle,jTxt;
            jId = response.getJSONArray("id");
            jTitle = response.getJSONArray("title");
            jTxt = response.getJSONArray("txt");
            // Bounded by the id array; a shorter title or txt array throws JSONException, which is
            // handled below.
            for(int i=0;i<jId.length();i++){
                ids.add(jId.getString(i));
                titles.add(jTitle.getString(i));
                txt.add(jTxt.getString(i));
            }

            //adapter
            PostAdapter adapter = new PostAdapter(this,titles,ids,txt,categoryId,subCategoryId);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Until this runs the RecyclerView has no adapter and shows nothing.
            recyclerView.setAdapter(adapter);

            //Set other component visibility
            progressBar.setVisibility(View.GONE);
        }
        catch (JSONException e){
            // On malformed JSON the spinner is hidden and the exception text is toasted; the list
            // stays empty.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(PostIndex.this,e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showError(VolleyError volleyError){
        progressBar.setVisibility(View.GONE);
        Toast.makeText(PostIndex.this,volleyError.toString(), Toast.LENGTH_SHORT).show();
    }
}
