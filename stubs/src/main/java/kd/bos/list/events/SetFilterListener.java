// Stand-in for the host platform: listener called when a bill list sets its filter.
package kd.bos.list.events;

import kd.bos.form.events.SetFilterEvent;

public interface SetFilterListener {

    void setFilter(SetFilterEvent evt);
}
