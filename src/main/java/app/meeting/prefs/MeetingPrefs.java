/*
 * Wraps the private "meeting" SharedPreferences file behind one lazily created instance. Booleans
 * are kept as longs, objects and lists become Gson JSON written through StringStore, and getList
 * parses that JSON back.
 */
package app.meeting.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.StringStore;
import com.google.gson.Gson;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MeetingPrefs {

  public static MeetingPrefs instance;
  public SharedPreferences prefs;

  public MeetingPrefs(Context context) {
    prefs = context.getSharedPreferences("meeting", Context.MODE_PRIVATE);
  }

  /**
   * Not synchronized; the first context passed builds the instance and any later context is
   * ignored.
   */
  public static MeetingPrefs getInstance(Context context) {
    if (instance == null) {
      instance = new MeetingPrefs(context);
    }
    return instance;
  }

  // Booleans are stored as 0/1 longs.
  public boolean putBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value ? 1 : 0);
    editor.apply();
    return true;
  }

  public boolean getBoolean(String key, boolean defVal) {
    long bool = prefs.getLong(key, defVal ? 1 : 0);
    // Any stored value other than 1 reads as false.
    return bool == 1 ? true : false;
  }

  public <T> boolean putObject(String key, T object) {
    if (object != null) {
      Gson gson = new Gson();
      String value = gson.toJson(object);
      StringStore.putString(prefs, key, value);
      return true;
    }
    // A null object is stored as an empty string, which getList reads back as null.
    StringStore.putString(prefs, key, "");
    return true;
  }

  public <T> void putList(String key, List<T> list) {
    Gson gson = new Gson();
    String value = gson.toJson(list);
    StringStore.putString(prefs, key, value);
  }

  public <T> List<T> getList(String key) {
    String json = prefs.getString(key, "");
    // A missing key or an empty string yields null rather than an empty list, so callers must
    // check for null.
    if (json.isEmpty()) {

      return null;
    }
    Gson gson = new Gson();
    // The target type is fixed to an ArrayList of MeetingsModel whatever T is, so only lists of
    // that model come back intact.
    Type type = new com.google.gson.reflect.TypeToken<ArrayList<MeetingsModel>>() {
    }.getType();
    return (List<T>) gson.fromJson(json, type);
  }
}
