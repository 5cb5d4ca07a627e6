package ui;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStore {

    private SharedPreferences prefs;

    /** The editor used to edit the {@link #prefs SharedPreferences}. */
    private SharedPreferences.Editor editor;

    /**
     * Create a {@code PreferencesStore} instance.
     *
     * @param context the {@link Context} in which this instance
     *                should function.
     */
    public PreferencesStore(Context context) {
        this.prefs = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
        // One editor serves every setter; each apply updates memory at once and writes to disk in
        // the background.
        this.editor = prefs.edit();
    }

    public String getEmail() {
        // An empty email and an id of -1 mean nothing has been stored yet.
        return prefs.getString("email", "");
    }

    public int getId() {
        return prefs.getInt("id", -1);
    }

    public void setEmail(String email) {
        editor.putString("email", email);
        editor.apply();
    }

    public void setId(int id) {
        editor.putInt("id", id);
        editor.apply();
    }

    public void setName(String userInfo) {
        editor.putString("name", userInfo);
        editor.apply();
    }
}
