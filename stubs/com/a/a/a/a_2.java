// Stand-in for the multi-selection model of the recyclerview-multiselect library (obfuscated here
// as com.a.a.a.a_2): selection mode plus a set of selected positions, shared by an adapter's
// holders (com.a.a.a.e), which are refreshed on every change. Written from this app's callers.
package com.a.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

public class a_2 {
    private boolean active;
    private final TreeSet<Integer> positions = new TreeSet<>();
    /** Holders showing this selection; weakly held, as dropped holders are never unregistered. */
    private final Set<e> holders = Collections.newSetFromMap(new WeakHashMap<e, Boolean>());

    /** Turns selection mode on or off; the selected positions stay as they are. */
    public void a(boolean active) {
        this.active = active;
        refresh();
    }

    /** Whether selection mode is on. */
    public boolean a() {
        return active;
    }

    /** Selects or deselects one position; the id is not used. */
    public void a(int position, long id, boolean selected) {
        if (selected) positions.add(position);
        else positions.remove(position);
        refresh();
    }

    /** Toggles one position; the id is not used. */
    public void b(int position, long id) {
        a(position, id, !positions.contains(position));
    }

    /** A new list of the selected positions, ascending. */
    public List<Integer> b() {
        return new ArrayList<>(positions);
    }

    boolean isSelected(int position) {
        return positions.contains(position);
    }

    void register(e holder) {
        holders.add(holder);
    }

    private void refresh() {
        for (e holder : new ArrayList<>(holders)) {
            holder.refresh();
        }
    }
}
