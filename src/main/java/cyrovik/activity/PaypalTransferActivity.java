/*
 * Lets a signed-in user redeem play coin to PayPal. The click handler checks the entered amount
 * against MainActivity's static won count, then runs three GET requests in a chain through the
 * shared Volley queue; each request starts only when the previous reply reports success "1".
 * addTransactionDetails records the debit, addWithdrawal files the payout with the email and
 * registered name, and updateWallet writes the reduced balances and restarts MainActivity. While
 * the chain runs the withdraw button is unclickable; a failed request, an unparsable reply or a
 * success value of "0" makes it clickable again and hides the progress bar.
 */
package cyrovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class PaypalTransferActivity extends AppCompatActivity {
    private EditText paypal_email_address, paypal_amount, registered_name;
    private ProgressBar progressBar;
    /**
     * currentBalance and currentWon are filled in updateWallet with the balances after the
     * withdrawal, as strings ready for the query.
     */
    private String currentBalance, currentWon, status, orderId;
    private Button request_paypal;
    /**
     * Coin amount parsed from the amount field; it is set to 0 when the text is not a valid int,
     * so bad input fails the minimum check.
     */
    private int intAmount;
    private String str_amount, str_mobile_number, str_registered_name, str_email_address, strAmount, paymentId;
    private SessionManager session;
    private String id, firstname, lastname, username, token, email, mnumber, name;
    private TextView minimumwithdrawtext;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_transfer);

        // The session must exist before initSession reads the stored user details from it.
        session = new SessionManager(getApplicationContext());

        // initView assigns request_paypal before the listener below is attached to it, and
        // initSession fills id, which the click handler later sends as the user id.
        initToolbar();
        initView();
        initSession();

        // The banner ad loads separately and has no effect on the withdrawal flow.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        request_paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus() returns null when no view has focus; the empty catch keeps
                // that from stopping the click.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                } catch (Exception e) {

                }

                // A millisecond timestamp serves as the order id, and the same value goes to both
                // add_transaction and add_withdrawal.
                orderId = String.valueOf(System.currentTimeMillis());

                str_email_address = paypal_email_address.getText().toString().trim();
                str_registered_name = registered_name.getText().toString().trim();
                str_amount = paypal_amount.getText().toString().trim();

                // When MainActivity.isBlocked equals "0", only the blocked message is shown and no
                // request is sent.
                if (MainActivity.isBlocked.equals("0")) {
                    minimumwithdrawtext.setVisibility(View.VISIBLE);
                    minimumwithdrawtext.setText("You cant't redeem play coin. Your account is blocked.");
                    minimumwithdrawtext.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    if (!str_amount.isEmpty()) {
                        try {
                            // Text that is not a whole number, or one too large for an int such as
                            // "99999999999", throws here and falls back to 0.
                            intAmount = Integer.parseInt(str_amount);
                        } catch (NumberFormatException e) {
                            intAmount = 0;
                        }

                        // For example, "99" or "abc" gives a value below 100, so the
                        // minimum-amount message is shown instead.
                        if (intAmount < 100) {
                            minimumwithdrawtext.setVisibility(View.VISIBLE);
                            minimumwithdrawtext.setText(R.string.paypal_minimum_redeem_playcoin_is_100_60_playcoin_1_usd);
                            minimumwithdrawtext.setTextColor(Color.parseColor("#ff0000"));
                        } else if (MainActivity.won >= intAmount) {
                            minimumwithdrawtext.setVisibility(View.GONE);

                            ExtraOperations operations = new ExtraOperations();
                            // The connection is checked before the button is disabled, so with no
                            // network the button stays usable.
                            if (!operations.haveNetworkConnection(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            //start withdrawal
                            request_paypal.setClickable(false);
                            // The raw amount text goes on to the requests; here it is known to
                            // parse to an int of at least 100, which updateWallet relies on when
                            // it parses the text again.
                            addTransactionDetails(id, orderId, "null", str_amount, "Withdraw Money from Wallet", "debit", "Withdraw Money from Wallet", "null", "null", "null", "null", "null", str_email_address, str_registered_name, "button_paypal");

                        } else {
                            minimumwithdrawtext.setVisibility(View.VISIBLE);
                            minimumwithdrawtext.setText("You don't have enough play coin to redeem");
                            minimumwithdrawtext.setTextColor(Color.parseColor("#ff0000"));
                        }

                    } else {
                        minimumwithdrawtext.setVisibility(View.VISIBLE);
                        minimumwithdrawtext.setText(R.string.paypal_minimum_redeem_playcoin_is_100_60_playcoin_1_usd);
                        minimumwithdrawtext.setTextColor(Color.parseColor("#ff0000"));
                    }
                }
            }
        });
    }

    /**
     * First step of the chain. It sends the debit record to add_transaction and, on success "1",
     * hands the original coin amount and the payout details to addWithdrawal.
     */
    private void addTransactionDetails(final String id, final String order_id, String str_payment_id, final String amount, String str_remark, final String str_type, String str_description,
                                       final String str_account_holder, final String str_account_number, final String str_bank_name,
                                       final String str_ifsc_code, final String str_mobile_number, final String str_email_address,
                                       final String str_registered_name, final String withdraw_type) {

        ExtraOperations operations = new ExtraOperations();
        if (operations.haveNetworkConnection(getApplicationContext())) {
            // The progress bar stays visible until a later step fails or the chain ends by leaving
            // the activity.
            progressBar.setVisibility(View.VISIBLE);

            // The coin amount is divided by 60 as a double, so "300" is sent as "5.0" and "150" as
            // "2.5".
            final String str_usd_amount = String.valueOf(Double.parseDouble(amount) / 60);

            Uri.Builder builder = Uri.parse("http://admin.coinrewards.example/api/add_transaction/?").buildUpon();
            builder.appendQueryParameter("user_id", id);
            builder.appendQueryParameter("order_id", order_id);
            builder.appendQueryParameter("payment_id", str_payment_id);
            builder.appendQueryParameter("amount", str_usd_amount);
            builder.appendQueryParameter("wallet", "PayPal");
            builder.appendQueryParameter("remark", "Withdraw Money from Wallet");
            builder.appendQueryParameter("type", str_type);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, builder.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The reply must be a JSON object whose "result" array holds at
                                // least one object with "success" and "msg" strings; anything else
                                // raises JSONException and resets the button and progress bar.
                                JSONObject jObj = new JSONObject(response);
                                JSONArray jsonArray = jObj.getJSONArray("result");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);

                                String str_success = jsonObject.getString("success");
                                String str_msg = jsonObject.getString("msg");
                                // On "0" the server's msg is shown and the user can try again.
                                if (str_success.equals("0")) {
                                    request_paypal.setClickable(true);
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "" + str_msg, Toast.LENGTH_LONG).show();
                                } else if (str_success.equals("1")) {

                                    // The coin amount, not the converted one, is passed on,
                                    // because addWithdrawal converts it again itself.
                                    addWithdrawal(id, order_id, amount, str_account_holder,
                                            str_account_number, str_bank_name, str_ifsc_code,
                                            str_mobile_number, str_email_address, str_registered_name, withdraw_type);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                request_paypal.setClickable(true);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP error the button becomes clickable again and
                            // the progress bar is hidden.
                            error.printStackTrace();
                            request_paypal.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                        }
                    }) {
                // Every value travels in the query string built above, so the body params map
                // stays empty.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return new HashMap<String, String>();
                }};
            // The request joins the app-wide queue held by MySingleton, and the listeners run when
            // the reply arrives.
            MySingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);

        } else {
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Second step of the chain. It sends the PayPal payout details to add_withdrawal and, on
     * success "1", goes on to updateWallet with the coin amount.
     */
    private void addWithdrawal(final String id, final String str_order_id, final String amount,
                               String str_account_holder, String str_account_number,
                               String str_bank_name, String str_ifsc_code, String str_mobile_number,
                               String str_email_address, String str_registered_name, String str_withdraw_type) {


        ExtraOperations operations = new ExtraOperations();
        if (operations.haveNetworkConnection(getApplicationContext())) {
            // The same division by 60 as in addTransactionDetails, so both requests carry the same
            // converted amount.
            final String str_usd_amount = String.valueOf(Double.parseDouble(amount) / 60);

            Uri.Builder builder = Uri.parse("http://admin.coinrewards.example/api/add_withdrawal/?").buildUpon();
            builder.appendQueryParameter("user_id", id);
            builder.appendQueryParameter("order_id", str_order_id);
            builder.appendQueryParameter("account_holder", str_account_holder);
            builder.appendQueryParameter("account_number", str_account_number);
            builder.appendQueryParameter("bank_name", str_bank_name);
            builder.appendQueryParameter("ifsc_code", str_ifsc_code);
            // mobile_number is always sent as the literal text "null", whatever str_mobile_number
            // holds.
            builder.appendQueryParameter("mobile_number", "null");
            builder.appendQueryParameter("email_address", str_email_address);
            builder.appendQueryParameter("registered_name", str_registered_name);
            builder.appendQueryParameter("withdraw_amount", str_usd_amount);
            builder.appendQueryParameter("withdraw_type", str_withdraw_type);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, builder.toString(),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                JSONArray jsonArray = jObj.getJSONArray("result");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);

                                String str_success = jsonObject.getString("success");
                                String str_msg = jsonObject.getString("msg");
                                // A "0" reply ends the chain here; the transaction recorded by the
                                // previous step is not touched.
                                if (str_success.equals("0")) {
                                    request_paypal.setClickable(true);
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "" + str_msg, Toast.LENGTH_LONG).show();
                                } else if (str_success.equals("1")) {

                                    // updateWallet gets the coin amount, since the local balances
                                    // are kept in coins.
                                    updateWallet(id, amount);
                                    request_paypal.setClickable(true);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                request_paypal.setClickable(true);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            request_paypal.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return new HashMap<String, String>();
                }};
            MySingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);

        } else {
            // The click handler disabled the button, so this branch must make it clickable again
            // and hide the progress bar, or the screen stays locked.
            request_paypal.setClickable(true);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Final step. It works out the new totals from MainActivity's static balance and won values
     * and sends both to update_user_profile. For example, balance 500, won 300 and amount "150"
     * send cur_balance "350" and won_balance "150".
     */
    private void updateWallet(final String id, String amount) {
        // amount is the same text that parsed to intAmount in the click handler, so it parses
        // again here without error.
        currentBalance = String.valueOf(MainActivity.balance - Integer.parseInt(amount));
        currentWon = String.valueOf(MainActivity.won - Integer.parseInt(amount));

        ExtraOperations operations = new ExtraOperations();

        // If the connection drops at this point the earlier records stay on the server, and only
        // the UI is reset.
        if (!operations.haveNetworkConnection(getApplicationContext())) {
            request_paypal.setClickable(true);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri.Builder builder = Uri.parse("http://admin.coinrewards.example/api/update_user_profile/?").buildUpon();
        builder.appendQueryParameter("id", id);
        builder.appendQueryParameter("cur_balance", currentBalance);
        builder.appendQueryParameter("won_balance", currentWon);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, builder.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            final JSONArray jsonArray = jObj.getJSONArray("result");
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            final String str_success = jsonObject.getString("success");
                            final String str_msg = jsonObject.getString("msg");
                            // The reply has the same result/success/msg shape as the earlier
                            // steps.
                            if (str_success.equals("0")) {
                                request_paypal.setClickable(true);
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "" + str_msg, Toast.LENGTH_LONG).show();
                            } else if (str_success.equals("1")) {
                                // On success MainActivity is started in a new task with the old
                                // one cleared, so this screen leaves the back stack; the button is
                                // not re-enabled because the activity is closing.
                                Intent intent = new Intent(PaypalTransferActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                Toast.makeText(getApplicationContext(), "" + str_msg, Toast.LENGTH_LONG).show();
                            } else if (str_success.equals("2")) {
                                request_paypal.setClickable(true);
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "" + str_msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            request_paypal.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        request_paypal.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new HashMap<String, String>();
            }};

        MySingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }

    /**
     * Makes the toolbar the action bar with a back arrow whose click goes to onBackPressed.
     */
    private void initToolbar(){
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Withdraw to PayPal");
        // getSupportActionBar() is non-null here because setSupportActionBar was just called with
        // this toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });
    }

    /**
     * Only defers to the default behaviour; the toolbar's navigation click goes through it.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Binds the form views by id; the ids carry paytm names while the fields carry PayPal names,
     * so match them by id when changing the layout.
     */
    private void initView(){
        progressBar = findViewById(R.id.progressBar);
        // The email entered here becomes the email_address query value in addWithdrawal.
        paypal_email_address = findViewById(R.id.paytm_mobilenumber);
        registered_name = findViewById(R.id.registered_name);
        paypal_amount = findViewById(R.id.paytm_amount);
        request_paypal = findViewById(R.id.request_paytm);
        minimumwithdrawtext = findViewById(R.id.minimumwithdrawtext);
    }

    /**
     * Copies the stored user details into fields; a key that is missing gives null.
     */
    private void initSession(){
        HashMap<String, String> user = session.getUserDetails();
        // id is the value every request in the chain sends as the user id.
        id = user.get("id");
        firstname = user.get("fname");
        lastname = user.get("lname");
        username = user.get("username");
        token = user.get("password");
        email = user.get("email");
        mnumber = user.get("mobile");
        // First and last names are joined with one space, so fname "A" and lname "B" give "A B",
        // and a missing lname gives "A null".
        name = firstname + " " + lastname;
    }
}
