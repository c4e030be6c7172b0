// Stand-in for the host platform: a tab control: the current tab; select() is the user choosing a tab.
package kd.bos.form.container;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {

    private String current;

    public void addTabSelectListener(TabSelectListener listener) {
        on(TabSelectListener.class, listener);
    }

    public String getCurrentTab() {
        return current;
    }

    public void select(String tab) {
        current = tab;
        for (TabSelectListener l : listeners(TabSelectListener.class)) {
            l.tabSelected(new TabSelectEvent(this, tab));
        }
    }
}
