// Stand-in for the host platform: the grid showing an entry: hyperlink listeners, the rows the user selected,
// the totals shown under it.
package kd.bos.form.control;

import java.util.Map;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private int[] selected = new int[0];

    public void addHyperClickListener(HyperLinkClickListener listener) {
        on(HyperLinkClickListener.class, listener);
    }

    public int[] getSelectRows() {
        return selected;
    }

    public void select(int[] rows) {
        selected = rows;
    }

    public void setFloatButtomData(Map<String, String> data) {
        say("totals " + data);
    }
}
