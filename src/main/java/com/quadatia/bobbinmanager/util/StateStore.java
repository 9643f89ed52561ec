/*
 * Keeps per-list UI state in memory and persists it as Gson JSON in SharedPreferences under keys
 * prefixed with state_. load must run before getInstance, which otherwise returns null. getState
 * hands out the shared mutable ListState for a key, and save writes one entry back.
 */
package com.quadatia.bobbinmanager.util;

import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StateStore {

    static StateStore instance = null;

    private static Gson gson = new Gson();

    private HashMap<String, ListState> states = new HashMap<>();


    public static StateStore getInstance() {
        return instance;
    }

    public static void load(SharedPreferences preferences) {
        StateStore s = new StateStore();
        instance = s;
        Set<? extends Map.Entry<String, ?>> entries = preferences.getAll().entrySet();
        for (Map.Entry<String, ?> entry : entries) {
            if (entry.getKey().startsWith("state_")) {
                String key = entry.getKey().substring("state_".length());
                // Every value under the state_ prefix is cast to String, so a non-string value
                // there throws a ClassCastException.
                String loadedValue = (String) entry.getValue();
                ListState listState = gson.fromJson(loadedValue, ListState.class);
                s.states.put(key, listState);
            }
        }
    }

    public ListState getState(String key) {
        ListState listState = states.get(key);
        if (listState == null) {
            listState = new ListState();
            // A missing key gets a default ListState that is cached, so later getState calls
            // return the same object.
            states.put(key, listState);
        }
        return listState;
    }

    /**
     * This writes only to the preferences and leaves the map holding whatever object getState
     * returned.
     */
    public void save(SharedPreferences preferences, String key, ListState listState) {
        SharedPreferences.Editor edit = preferences.edit();
        String serialized = gson.toJson(listState);
        edit.putString("state_" + key, serialized);
        edit.commit();
    }

    /**
     * Gson builds this through its no-arg constructor, so the defaults visible=true and
     * spanCount=1 remain for fields absent from the JSON.
     */
    public static class ListState {
        public LinearLayoutManager.SavedState listState;
        public LinearLayoutManager.SavedState gridState;
        public boolean visible = true;
        public List<Integer> selectedPositions;
        public boolean expanded;
        public int spanCount = 1;

    }
}
