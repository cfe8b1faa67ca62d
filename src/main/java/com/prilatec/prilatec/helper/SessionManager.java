/*
 * Persists the login state, user profile fields and default passenger counts in the private
 * SharedPreferences file "LoginPref". It also starts LoginActivity when a user is not logged in or
 * logs out. One Editor is taken in the constructor and reused by every write; most writes commit
 * synchronously, while updateSession uses apply and returns before the disk write.
 * createActivationSession and createLoginSession set the login and activation flags as a pair, so
 * each leaves exactly one of them true.
 */
package com.prilatec.prilatec.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prilatec.prilatec.activity.user.LoginActivity;

import java.util.HashMap;

public class SessionManager {
    SharedPreferences pref;

    SharedPreferences.Editor editor;

    Context context;

    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preferences file is private to this app.
     */
    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "LoginPref";

    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String ACTIVATION = "Activation";


    public static final String KEY_NAME = "name";


    public static final String KEY_EMAIL = "email";

    public static final String KEY_MOBILE = "mobile";

    public static final String KEY_TITLE = "title";

    /**
     * In this class it serves only as the default count when nothing is stored. The stored key is
     * the literal string "KEY_ADULT", not this constant.
     */
    public static final int KEY_ADULT = 1;

    public static final int KEY_CHILD = 0;

    public static final int KEY_INFANT = 0;

    public SessionManager(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void passengerCount(int adult,int child,int infant){
        editor.putInt("KEY_ADULT", adult);
        editor.putInt("KEY_CHILD",child);
        editor.putInt("KEY_INFANT", infant);
        editor.commit();
    }

    // stored counts, the KEY_ constants serve as defaults
    public HashMap<String, Integer> getPassengerCount() {
        HashMap<String, Integer> passenger = new HashMap<String, Integer>();
        passenger.put("KEY_ADULT", pref.getInt("KEY_ADULT", KEY_ADULT));
        passenger.put("KEY_CHILD", pref.getInt("KEY_CHILD", KEY_CHILD));
        passenger.put("KEY_INFANT", pref.getInt("KEY_INFANT", KEY_INFANT));
        return passenger;
    }

    public void createActivationSession(String title, String name, String mobile, String email){
        editor.putBoolean(IS_LOGIN, false);
        editor.putBoolean(ACTIVATION, true);
        editor.putString(KEY_TITLE, title);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    /**
     * In this class, the flag is set true only by createActivationSession and turned off by
     * createLoginSession or logoutUser.
     */
    public boolean inActivation(){
        return pref.getBoolean(ACTIVATION, false);
    }

    public void createLoginSession(String title, String name, String mobile, String email){
        editor.putBoolean(IS_LOGIN, true);
        editor.putBoolean(ACTIVATION, false);
        editor.putString(KEY_TITLE, title);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    /**
     * Leaves the login and activation flags untouched. It writes with apply, so the disk write may
     * finish after the method returns.
     */
    public void updateSession(String title, String name, String mobile, String email){
        editor.putString(KEY_TITLE, title);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_EMAIL,email);
        editor.apply();
    }

    public void checkLogin(){
        if(!this.isLoggedIn()){
            Intent i = new Intent(context, LoginActivity.class);
            // NEW_TASK lets startActivity run from a non-Activity context. CLEAR_TOP drops any
            // activities above an existing LoginActivity in the task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(i);
        }

    }

    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        // Missing keys come back as null values, so a session that was never created yields four
        // null entries.
        user.put(KEY_TITLE, pref.getString(KEY_TITLE, null));
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        return user;
    }

    public void logoutUser(){
        // clear removes every key in the file, including passenger counts and both flags, so
        // isLoggedIn then reads false.
        editor.clear();
        editor.commit();

        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }
}
