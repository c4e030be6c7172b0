// Stand-in for the host platform: listener for a tab being selected.
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent evt);
}
