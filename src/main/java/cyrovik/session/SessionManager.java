package cyrovik.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
    private static final String PREF_NAME = "SESSION_PREF";
    private static final String[] KEYS = {"id", "fname", "lname", "username", "password", "email", "mobile"};
    private SharedPreferences sharedPreferences;

    public SessionManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the signed-in user's details; the sign-in screen calls it, in the order of getUserDetails' keys.
     */
    public void createLoginSession(String id, String fname, String lname, String username, String password, String email, String mobile) {
        String[] values = {id, fname, lname, username, password, email, mobile};
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int i = 0; i < KEYS.length; i++) {
            editor.putString(KEYS[i], values[i]);
        }
        editor.apply();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : KEYS) {
            user.put(key, sharedPreferences.getString(key, null));
        }
        return user;
    }
}
