/*
 * Handles a withdrawal flow against three backend endpoints, each keyed by the id stored in
 * PreferencesStore. At first only the balance button is visible; a balance of 1000 or more reveals
 * the UPI field, the submit button and the transaction button. Submitting checks the UPI text with
 * isValidUpi, then posts it with the id, while the transaction button posts the id and shows the
 * returned text. Every request shows a non-cancelable ProgressDialog that both its success and
 * error listeners dismiss, and runs on its own queue that is stopped once the request finishes.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lanlanex.gsebstd10science.R;

import ui.PreferencesStore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuizRead extends AppCompatActivity {

    Button balanceButton;
    Button submitButton;
    Button transactionButton;
    TextView balanceView;
    TextView transactionView;
    EditText upiInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_read);

        balanceButton = (Button) findViewById(R.id.balance_button);
        balanceView = (TextView) findViewById(R.id.balance_text);
        transactionView = (TextView) findViewById(R.id.transaction_text);
        submitButton = (Button) findViewById(R.id.submit_button);
        transactionButton = (Button) findViewById(R.id.transaction_button);
        upiInput = findViewById(R.id.upi_input);


        // These stay hidden until checkBalance sees a balance of at least 1000, so a UPI ID cannot
        // be submitted nor transactions listed before that check.
        submitButton.setVisibility(View.GONE);
        transactionButton.setVisibility(View.GONE);
        upiInput.setVisibility(View.GONE);

        transactionButton.setOnClickListener(v -> fetchTransactions());
        submitButton.setOnClickListener(v -> {
            // The text is trimmed before validation and submission, so surrounding spaces neither
            // fail the pattern nor reach the server.
            String upi = upiInput.getText().toString().trim();
            if (isValidUpi(upi)) {
                submitUpi(upi);
            } else {
                Toast.makeText(QuizRead.this, "Invalid UPI ID format", Toast.LENGTH_SHORT).show();
            }
        });

        balanceButton.setOnClickListener(v -> {
            checkBalance();
        });
    }

    private boolean isValidUpi(String upi) {
        // Accepts 2 to 256 letters, digits, dots, underscores or hyphens, one @, then 2 to 64
        // letters only. "ab.c@bank" passes, "a@bank" fails on its one-character left part, and
        // "ab@bank1" fails on the digit after the @.
        return upi.matches("^[a-zA-Z0-9._-]{2,256}@[a-zA-Z]{2,64}$");
    }

    private void checkBalance() {
        ProgressDialog progressDialog = new ProgressDialog(QuizRead.this);
        progressDialog.setMessage("Checking balance...");
        // The dialog is not cancelable, so the back key cannot dismiss it. Each listener below
        // dismisses it itself, first, before anything that can throw.
        progressDialog.setCancelable(false);
        progressDialog.show();

        PreferencesStore referCodeStore = new PreferencesStore(QuizRead.this);
        // The id is read fresh on each call and sent as text through String.valueOf, so the -1
        // that QuizIndex treats as "no id" goes out as "-1".
        int savedId = referCodeStore.getId();

        String url = "https://backend.example/earningapp/get_user_balance.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // balance is checked before error, so a reply carrying both is treated
                            // as a balance. getInt throws on a non-numeric value, which the catch
                            // reports as a parse failure.
                            if (obj.has("balance")) {
                                int balance = obj.getInt("balance");
                                balanceView.setText("\u20b9" + balance);
                                balanceView.setVisibility(View.VISIBLE);
                                // The button is disabled in both branches, so the balance can be
                                // checked only once per screen instance, even when it is under the
                                // minimum.
                                balanceButton.setEnabled(false);
                                // 1000 is the threshold: a balance of 999 only shows the toast,
                                // while 1000 reveals the three hidden controls.
                                if (balance >= 1000) {
                                    submitButton.setVisibility(View.VISIBLE);
                                    transactionButton.setVisibility(View.VISIBLE);
                                    upiInput.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(QuizRead.this, "Minimum withdrawal amount: \u20b9 1000 required.", Toast.LENGTH_LONG).show();

                                }
                            } else if (obj.has("error")) {
                                Toast.makeText(QuizRead.this, obj.getString("error"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(QuizRead.this, "Unexpected response", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // The catch takes any exception, not only JSON ones, so a failure
                            // while updating the views also shows this toast.
                            e.printStackTrace();
                            Toast.makeText(QuizRead.this, "Failed to parse response", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(QuizRead.this, "Error fetching balance", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(savedId));
                return params;
            }
        };

        RequestQueue queue = Volley.newRequestQueue(QuizRead.this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }

    /**
     * Same request pattern as checkBalance; it is reachable only after the balance check has
     * revealed the transaction button.
     */
    private void fetchTransactions() {
        ProgressDialog progressDialog = new ProgressDialog(QuizRead.this);
        progressDialog.setMessage("Fetching transaction...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        PreferencesStore referCodeStore = new PreferencesStore(QuizRead.this);
        int savedId = referCodeStore.getId();

        String url = "https://backend.example/earningapp/get_transaction.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("response", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A present but empty transaction string shows placeholder text in the
                            // view. A missing key only raises a toast and leaves the view hidden.
                            if (obj.has("transaction")) {
                                String transactionStatus = obj.getString("transaction");
                                if (!transactionStatus.isEmpty()) {
                                    transactionView.setText(transactionStatus);
                                } else {
                                    transactionView.setText("No Transaction Found");
                                }
                                transactionView.setVisibility(View.VISIBLE);
                                // The button is disabled after a reply with the transaction key,
                                // so the text is fetched once per screen instance. A reply without
                                // that key leaves the button enabled for another try.
                                transactionButton.setEnabled(false);
                            } else {
                                Toast.makeText(QuizRead.this, "No transaction found", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(QuizRead.this, "Parsing error", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(QuizRead.this, "Error loading transaction", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(savedId));
                return params;
            }
        };

        RequestQueue queue = Volley.newRequestQueue(QuizRead.this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }

    /**
     * Called only after isValidUpi has accepted upi; posts it with the stored id as two form
     * fields.
     */
    private void submitUpi(String upi) {

        ProgressDialog progressDialog = new ProgressDialog(QuizRead.this);
        progressDialog.setMessage("Submitting UPI ID...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        PreferencesStore referCodeStore = new PreferencesStore(this);
        int savedId = referCodeStore.getId();
        String url = "https://backend.example/earningapp/insert_upi_id.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only the presence of success counts, and its value becomes the toast
                            // text. Any other reply, including one with an error field, gets the
                            // generic failure toast.
                            if (obj.has("success")) {
                                Toast.makeText(QuizRead.this, obj.getString("success"), Toast.LENGTH_LONG).show();
                                // Submit is disabled after success so the same UPI ID is not sent
                                // twice; the input field itself stays editable.
                                submitButton.setEnabled(false);
                                // getSystemService can return null, hence the check. The keyboard
                                // is hidden using the UPI field's window token.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(upiInput.getWindowToken(), 0);
                                }
                            } else {
                                Toast.makeText(QuizRead.this, "Failed to submit UPI", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(QuizRead.this, "Response error", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(QuizRead.this, "Server error", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(savedId));
                params.put("upi", upi);
                return params;
            }
        };

        // As in the other two requests, the new queue is stopped by its finished listener after
        // this one request completes.
        RequestQueue queue = Volley.newRequestQueue(QuizRead.this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }

}
