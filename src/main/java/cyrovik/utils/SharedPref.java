/*
 * Keeps a first-launch flag and two click counters in the private MAIN_PREF preferences file. Each
 * counter method reads its count, advances it and writes it back, returning true on the call that
 * reaches the limit and restarting from 1.
 */
package cyrovik.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    private static final String FIRST_LAUNCH = "_.FIRST_LAUNCH";
    private final static String CLICK_OFFER = "_.MAX_CLICK_OFFER";
    private final static String CLICK_AD = "_.MAX_CLICK_AD";
    private final static int MAX_CLICK_OFFER = 10;
    private final static int MAX_CLICK_AD = 10;
    private Context context;
    private SharedPreferences sharedPreferences;


    public SharedPref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("MAIN_PREF",Context.MODE_PRIVATE);
    }


    public void setFirstLaunch(boolean is){
        sharedPreferences.edit().putBoolean(FIRST_LAUNCH,is).apply();
    }

    public boolean isFirstLaunch(){
        // Defaults to true, so a fresh install counts as a first launch until false is stored.
        return sharedPreferences.getBoolean(FIRST_LAUNCH,true);
    }


    /**
     * Starting from the default 1, calls one to nine raise the count to 10 and return false. The
     * tenth finds 10, resets it to 1 and returns true, so every tenth call reports the limit.
     */
    public boolean actionClickOffer(){
        int count = sharedPreferences.getInt(CLICK_OFFER,1);
        boolean is_max = false;
        if(count<MAX_CLICK_OFFER){
            count++;
        }else{
            // limit reached: the counter starts over
            count = 1;
            is_max=true;
        }
        sharedPreferences.edit().putInt(CLICK_OFFER,count).apply();
        return is_max;
    }

    /**
     * Same cycle as actionClickOffer, on a separate key and limit.
     */
    public boolean actionClickAd(){
        int count = sharedPreferences.getInt(CLICK_AD,1);
        boolean is_max= false;
        if(count<MAX_CLICK_AD){
            count++;
        }else{
            // limit reached: the counter starts over
            count = 1;
            is_max = true;
        }
        sharedPreferences.edit().putInt(CLICK_AD,count).apply();
        return is_max;
    }
}
