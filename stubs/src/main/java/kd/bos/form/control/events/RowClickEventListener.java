// Stand-in for the host platform: listener for clicks on entry rows.
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
