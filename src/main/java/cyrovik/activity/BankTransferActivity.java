/*
 * Lets a signed-in user redeem won play coins to a bank account. A click on request_bank checks
 * the blocked flag, a 200-coin minimum and the won total held in MainActivity. It then starts a
 * chain of three GET requests sent through the MySingleton queue. addTransactionDetails records a
 * debit, its success calls addWithdrawal with the bank details, and that success calls
 * updateWallet, which writes the reduced balances and reopens MainActivity. The progress bar stays
 * visible and the button unclickable across the whole chain; each failure branch restores both so
 * the user can try again.
 */
package cyrovik.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyrovik.R;
import cyrovik.session.SessionManager;
import cyrovik.utils.ExtraOperations;
import cyrovik.utils.MySingleton;

/**
 * Every step of the withdrawal runs from the button listener set in onCreate; the other methods
 * are reached only through that chain.
 */
public class BankTransferActivity extends AppCompatActivity {
    /**
     * Form inputs, read afresh on each click; countryCode and paytm_mobilenumber are joined into
     * one phone string before sending.
     */
    private EditText account_holder, account_number, bank_name, ifsc_code, paytm_mobilenumber, countryCode, registered_name, paytm_amount;
    private String str_account_holder, str_account_number, str_bank_name, str_ifsc_code, str_mobile_number, str_countryCode, str_registered_name, str_amount;
    /**
     * Filled from the session in initSession; of these, only id reaches the server, as the user id
     * in every request.
     */
    private String id, firstname, lastname, username, token;
    private String email, mnumber, name, str_code_phone;
    /**
     * Shared by all three network callbacks: the bar shows while the chain is pending, and the
     * button is made unclickable so a second chain cannot start; every failure path resets both.
     */
    private ProgressBar progressBar;
    private Button request_bank;
    private SessionManager session;

    private String str_email_address;

    //balances after the withdrawal
    private String currentBalance;
    private String currentWon;

    //int amount to redeem
    private int intAmount;
    // minimum withdraw text
    private TextView minimumwithdrawtext;

    private String paymentId, orderId, strAmount, status;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_transfer);

        // Must exist before initSession, which reads the stored user details from it.
        session = new SessionManager(getApplicationContext());
        // initView runs before the listener is attached below, because the listener and the
        // callbacks use the views it finds.
        initToolbar();
        //initializing views
        initView();
        //init session
        initSession();

        // Ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        request_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new order id from the clock in milliseconds on every click; the same value
                // goes to both the transaction record and the withdrawal record.
                orderId = String.valueOf(System.currentTimeMillis());

                str_account_holder = account_holder.getText().toString().trim();
                str_account_number = account_number.getText().toString().trim();
                str_bank_name = bank_name.getText().toString().trim();
                str_ifsc_code = ifsc_code.getText().toString().trim();
                str_countryCode = countryCode.getText().toString().trim();
                str_mobile_number = paytm_mobilenumber.getText().toString().trim();
                str_registered_name = registered_name.getText().toString().trim();
                str_amount = paytm_amount.getText().toString().trim();
                // The two parts are joined with no separator, so country code 91 and number 12345
                // become 9112345.
                str_code_phone = str_countryCode + str_mobile_number;

                // Checked before the amount, so this message shows whatever the amount field holds
                // whenever MainActivity.isBlocked is the text "0".
                if (MainActivity.isBlocked.equals("0")) {
                    minimumwithdrawtext.setVisibility(View.VISIBLE);
                    minimumwithdrawtext.setText("You cant't redeem play coin. Your account is blocked.");
                    minimumwithdrawtext.setTextColor(Color.parseColor("#ff0000"));
                } else if (!str_amount.isEmpty()) {

                    // Text that is not a whole number, or is outside the int range, such as "12a"
                    // or "9999999999", becomes 0 and then fails the minimum check below.
                    try {
                        intAmount = Integer.parseInt(str_amount);
                    } catch (NumberFormatException e) {
                        intAmount = 0;
                    }
                    // 200 is the smallest amount accepted: 199 shows the minimum message and
                    // returns, while 200 goes on to the balance check.
                    if (intAmount < 200) {
                        minimumwithdrawtext.setVisibility(View.VISIBLE);
                        minimumwithdrawtext.setText(R.string.bank_minimum_redeem_playcoin_is_200_1_pla_coin_1_rs);
                        minimumwithdrawtext.setTextColor(Color.parseColor("#ff0000"));
                        return;
                    } else {
                        // Compares against the won total in MainActivity, not the overall balance;
                        // with won at 300, a request for 500 gets the not-enough message.
                        if (MainActivity.won >= intAmount) {
                            minimumwithdrawtext.setVisibility(View.GONE);
                            ExtraOperations extraOperations = new ExtraOperations();
                            if (extraOperations.haveNetworkConnection(getApplicationContext())) {
                                // Disabled before the first request so repeated taps cannot start
                                // a second chain; the callbacks make it clickable again if the
                                // chain stops.
                                request_bank.setClickable(false);
                                // The text "null" is passed as the payment id and as the email;
                                // "bank" is the withdrawal type that reaches addWithdrawal.
                                addTransactionDetails(id, orderId, "null", str_amount, "Withdraw Money from Wallet", "debit", "Withdraw Money from Wallet", str_account_holder, str_account_number, str_bank_name, str_ifsc_code, str_code_phone, "null", str_registered_name, "bank");
                            } else {
                                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            minimumwithdrawtext.setVisibility(View.VISIBLE);
                            minimumwithdrawtext.setText("You don't have enough play coin to redeem");
                            minimumwithdrawtext.setTextColor(Color.parseColor("#ff0000"));
                            return;
                        }
                    }

                } else {

                    // An empty amount field gets the same minimum-amount message as a number below
                    // 200.
                    minimumwithdrawtext.setVisibility(View.VISIBLE);
                    minimumwithdrawtext.setText(R.string.bank_minimum_redeem_playcoin_is_200_1_pla_coin_1_rs);
                    minimumwithdrawtext.setTextColor(Color.parseColor("#ff0000"));
                }

            }
        });
    }

    /**
     * First step of the chain. Only the user id, order id, payment id, amount, a fixed wallet and
     * remark, and the type go into this request; the bank details ride along in the callback's
     * closure to addWithdrawal.
     */
    private void addTransactionDetails(final String id, final String orderId, final String paymentId, final String str_amount, final String remark, final String type, final String description, final String str_account_holder, final String str_account_number, final String str_bank_name, final String str_ifsc_code, final String str_code_phone, final String str_email_address, final String str_registered_name, final String withdraw_type) {
        ExtraOperations extraOperations = new ExtraOperations();
        if (extraOperations.haveNetworkConnection(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);
            // Turns the whole-number text into decimal text, so "500" is sent as "500.0".
            final String amount = String.valueOf(Double.parseDouble(str_amount) / 1);
            // Each appendQueryParameter URL-encodes its value, so names with spaces or symbols
            // arrive intact.
            Uri.Builder builder = Uri.parse("http://admin.example/api/add_transaction/?").buildUpon();
            builder.appendQueryParameter("user_id", id);
            builder.appendQueryParameter("order_id", orderId);
            builder.appendQueryParameter("payment_id", paymentId);
            builder.appendQueryParameter("amount", amount);
            builder.appendQueryParameter("wallet", "Bank");
            builder.appendQueryParameter("remark", "Withdraw Money from Wallet");
            builder.appendQueryParameter("type", type);

            // All data travels in the query string of a GET; the empty getParams override adds
            // nothing.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, builder.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                // The reply must be an object whose "result" array has a first
                                // element with "success" and "msg"; any missing part throws
                                // JSONException, which is handled below.
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray result = jsonObject.getJSONArray("result");
                                JSONObject c = result.getJSONObject(0);
                                String success = c.getString("success");
                                String message = c.getString("msg");

                                // "0" means the server refused the request: the form is unlocked
                                // and the server's message is shown.
                                if (success.equals("0")) {

                                    request_bank.setClickable(true);
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                } else if (success.equals("1")) {
                                    // Only "1" moves the chain on; str_code_phone, the joined
                                    // country code and number, is passed as the mobile number.
                                    addWithdrawal(id, orderId, str_amount, str_account_holder, str_account_number, str_bank_name, str_ifsc_code, str_code_phone, str_email_address, str_registered_name, withdraw_type);
                                }

                            } catch (JSONException e) {
                                // A malformed reply stops the chain and makes the form usable
                                // again.
                                e.printStackTrace();
                                request_bank.setClickable(true);
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors end the chain the same way a refusal does,
                            // but show no message.
                            error.printStackTrace();
                            request_bank.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    return params;
                }
            };
            // Volley runs the request in the background and delivers either listener on the main
            // thread, so the views can be changed there directly.
            MySingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);

        } else {
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second step, run only after the transaction was accepted; it sends the bank details, the
     * phone, the amount and the withdrawal type under the same order id.
     */
    private void addWithdrawal(final String id, final String orderId, final String str_amount, final String str_account_holder, final String str_account_number, final String str_bank_name, final String str_ifsc_code, final String str_mobile_number, final String str_email_address, final String str_registered_name, final String withdraw_type) {
        ExtraOperations extraOperations = new ExtraOperations();

        if (extraOperations.haveNetworkConnection(getApplicationContext())) {

            // Same conversion as in the first step: "500" is sent as "500.0".
            final String amount = String.valueOf(Double.parseDouble(str_amount) / 1);
            Uri.Builder builder = Uri.parse("http://admin.example/api/add_withdrawal/?").buildUpon();
            builder.appendQueryParameter("user_id", id);
            builder.appendQueryParameter("order_id", orderId);
            builder.appendQueryParameter("account_holder", str_account_holder);
            builder.appendQueryParameter("account_number", str_account_number);
            builder.appendQueryParameter("bank_name", str_bank_name);
            builder.appendQueryParameter("ifsc_code", str_ifsc_code);
            builder.appendQueryParameter("mobile_number", str_mobile_number);
            builder.appendQueryParameter("email_address", "null");
            builder.appendQueryParameter("registered_name", str_registered_name);
            builder.appendQueryParameter("withdraw_amount", amount);
            builder.appendQueryParameter("withdraw_type", withdraw_type);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, builder.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray result = jsonObject.getJSONArray("result");
                                JSONObject c = result.getJSONObject(0);
                                String success = c.getString("success");
                                String message = c.getString("msg");

                                if (success.equals("0")) {

                                    request_bank.setClickable(true);
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();

                                } else if (success.equals("1")) {

                                    // The original whole-number text is passed on, not the "500.0"
                                    // form, because updateWallet parses it with Integer.parseInt.
                                    updateWallet(id, str_amount);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                request_bank.setClickable(true);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            request_bank.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            MySingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);

        } else {
            // The caller has already disabled the button and shown the bar, so both are reset here
            // before the message.
            request_bank.setClickable(true);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Last step: works out the new balances locally and sends them as absolute values, not as a
     * difference.
     */
    private void updateWallet(final String user_id, final String str_amount) {

        // Both totals are reduced by the same amount: a balance of 1200, won of 700 and a
        // withdrawal of 500 give "700" and "200". The fields are set before the request is sent,
        // whatever its outcome.
        currentBalance = String.valueOf(MainActivity.balance - Integer.parseInt(str_amount));
        currentWon = String.valueOf(MainActivity.won - Integer.parseInt(str_amount));

        ExtraOperations extraOperations = new ExtraOperations();
        if (extraOperations.haveNetworkConnection(getApplicationContext())) {
            Uri.Builder builder = Uri.parse("http://admin.example/api/update_user_profile/?").buildUpon();
            builder.appendQueryParameter("id", user_id);
            builder.appendQueryParameter("cur_balance", currentBalance);
            builder.appendQueryParameter("won_balance", currentWon);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, builder.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray result = jsonObject.getJSONArray("result");
                                JSONObject c = result.getJSONObject(0);
                                String success = c.getString("success");
                                String message = c.getString("msg");

                                // Both "0" and "2" unlock the form and show the server's message;
                                // only "1" leaves the screen.
                                if (success.equals("0")) {

                                    request_bank.setClickable(true);
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                } else if (success.equals("1")) {

                                    progressBar.setVisibility(View.GONE);
                                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so
                                    // Back from MainActivity cannot return to this filled-in form,
                                    // and MainActivity starts again with its state reloaded.
                                    Intent intent = new Intent(BankTransferActivity.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    // Uses the application context, so the message still shows
                                    // after this activity is gone.
                                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                } else if (success.equals("2")) {

                                    request_bank.setClickable(true);
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                request_bank.setClickable(true);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            request_bank.setClickable(true);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };

            MySingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
        } else {
            progressBar.setVisibility(View.GONE);
            request_bank.setClickable(true);
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Sets the toolbar as the action bar and makes its navigation icon act like the system Back
     * key.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Transfer to Bank Account");
        // getSupportActionBar is non-null here only because setSupportActionBar was called just
        // above.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Only calls the parent method; the toolbar's navigation icon reaches it too, so both routes
     * close the screen the same way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Looks up every view the listener and callbacks use; it must run after setContentView, or
     * findViewById returns null.
     */
    private void initView() {
        progressBar = findViewById(R.id.progressBar);
        account_holder = findViewById(R.id.account_holder);
        account_number = findViewById(R.id.account_number);
        bank_name = findViewById(R.id.bank_name);
        ifsc_code = findViewById(R.id.ifsc_code);
        paytm_mobilenumber = findViewById(R.id.paytm_mobilenumber);
        countryCode = findViewById(R.id.countryCode);
        registered_name = findViewById(R.id.registered_name);
        paytm_amount = findViewById(R.id.paytm_amount);
        request_bank = findViewById(R.id.request_bank);

        minimumwithdrawtext = findViewById(R.id.minimumwithdrawtext);
    }

    /**
     * Copies the stored user details into fields; if a key is absent, get returns null for that
     * field.
     */
    private void initSession() {
        HashMap<String, String> user = session.getUserDetails();
        id = user.get("id");
        firstname = user.get("fname");
        lastname = user.get("lname");
        username = user.get("username");
        token = user.get("password");
        email = user.get("email");
        mnumber = user.get("mobile");
        // Joined with one space, so a first name Ann and a last name Lee give "Ann Lee"; a missing
        // part appears as the text null.
        name = firstname + " " + lastname;
    }
}
