// Stand-in for the host platform: a progress bar; start() polls its listeners once.
package kd.bos.form.control;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    public void addProgressListener(ProgresssListener listener) {
        on(ProgresssListener.class, listener);
    }

    public void start() {
        for (ProgresssListener l : listeners(ProgresssListener.class)) {
            l.onProgress(new ProgressEvent(this));
        }
    }
}
