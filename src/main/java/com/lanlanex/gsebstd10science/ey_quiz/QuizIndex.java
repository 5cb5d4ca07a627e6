/*
 * Shows the user's refer code or, when none is stored, a button that fetches it, plus a two-entry
 * task list handed to QuizAdapter. The refer code lives in PreferencesStore. onCreate reads it to
 * choose whether the button or the code text is visible. fetchReferCode posts the stored email to
 * the backend and, on a successful reply, saves the returned id and flips that visibility, so the
 * next launch finds the saved id and skips the button.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lanlanex.gsebstd10science.R;

import ui.ListItem;
import ui.PreferencesStore;
import ui.QuizAdapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizIndex extends AppCompatActivity {

    Button referButton;
    Button extraButton;
    TextView referCodeView;
    PreferencesStore referCodeStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_index);

        referButton = (Button) findViewById(R.id.refer_button);
        extraButton = (Button) findViewById(R.id.extra_button);
        referCodeView = (TextView) findViewById(R.id.refer_code_text);

        referCodeStore = new PreferencesStore(this);
        int savedId = referCodeStore.getId();

        // The code treats -1 as "no saved id"; any other value is shown directly, so a saved 42
        // reads "Your refer code is : 42".
        if (savedId != -1) {
            referButton.setVisibility(View.GONE);
            referCodeView.setVisibility(View.VISIBLE);
            referCodeView.setText("Your refer code is : " + savedId);
        } else {
            referButton.setVisibility(View.VISIBLE);
            referCodeView.setVisibility(View.GONE);
        }

        // The email is read when the button is clicked rather than in onCreate, so the value
        // stored at that moment is the one sent.
        referButton.setOnClickListener(v -> {
            String email = referCodeStore.getEmail();
            fetchReferCode(email);
        });

        // The rows are fixed in code rather than loaded; QuizAdapter receives exactly these two
        // items in this order.
        ArrayList<ListItem> tasks = new ArrayList<>();
        tasks.add(new ListItem(0, "Fill captcha", "Solve captchas to earn coins", "fill_captcha"));
        tasks.add(new ListItem(0, "Withdraw", "Check your balance and withdraw", "withdraw"));
        RecyclerView taskList = findViewById(R.id.task_list);
        taskList.setLayoutManager(new LinearLayoutManager(this));
        taskList.setAdapter(new QuizAdapter(this, tasks));
    }

    private void fetchReferCode(String email) {
        String url = "https://backend.example/earningapp/get_user_id.php";
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("UserIdFetcher", "Response: " + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // A reply without a boolean success field makes getBoolean throw into
                            // the catch below. A success reply without an int id also throws
                            // there, before setId, so nothing is stored.
                            if (json.getBoolean("success")) {
                                int id = json.getInt("id");
                                // Storing the id first means a later onCreate takes the saved-id
                                // branch and no longer shows the button.
                                referCodeStore.setId(id);
                                referCodeView.setText("Your refer code is : " + id);
                                referCodeView.setVisibility(View.VISIBLE);
                                referButton.setVisibility(View.GONE);
                                Toast.makeText(QuizIndex.this, "User ID: " + id, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(QuizIndex.this, "User not found", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(QuizIndex.this, "Invalid response", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(QuizIndex.this, "Request failed", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                return params;
            }
        };

        // Each call builds its own queue. The finished listener stops it once this single request
        // completes, whether it succeeded or failed, so its worker threads do not outlive the
        // request.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(stringRequest);
    }
}
