package cyrovik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import cyrovik.R;
import cyrovik.session.SessionManager;
import cyrovik.utils.MySingleton;

public class MainActivity extends AppCompatActivity {
    // the signed-in user's wallet, read by the transfer screens; status "0" means blocked
    public static String isBlocked = "1";
    public static int won, balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.bank_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BankTransferActivity.class));
            }
        });
        findViewById(R.id.paypal_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PaypalTransferActivity.class));
            }
        });

        loadWallet(new SessionManager(getApplicationContext()).getUserDetails().get("id"));
    }

    private void loadWallet(String id) {
        Uri.Builder builder = Uri.parse("http://admin.example/api/get_user_profile/?").buildUpon();
        builder.appendQueryParameter("id", id);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, builder.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject c = new JSONObject(response).getJSONArray("result").getJSONObject(0);
                            if (c.getString("success").equals("1")) {
                                balance = c.getInt("cur_balance");
                                won = c.getInt("won_balance");
                                isBlocked = c.getString("status");
                            } else {
                                Toast.makeText(getApplicationContext(), "" + c.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
        MySingleton.getInstance(getApplicationContext()).addToRequestque(stringRequest);
    }
}
