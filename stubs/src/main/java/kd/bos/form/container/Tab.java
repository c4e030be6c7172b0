// Stand-in for the host platform: a tab control. Declaration-only for now.
package kd.bos.form.container;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {

    public void addTabSelectListener(TabSelectListener listener) {
    }

    public String getCurrentTab() {
        return null;
    }
}
