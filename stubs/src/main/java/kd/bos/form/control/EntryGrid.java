// Stand-in for the host platform: the grid showing an entry. Declaration-only for now.
package kd.bos.form.control;

import java.util.Map;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    public void addHyperClickListener(HyperLinkClickListener listener) {
    }

    public int[] getSelectRows() {
        return new int[0];
    }

    public void setFloatButtomData(Map<String, String> data) {
    }
}
