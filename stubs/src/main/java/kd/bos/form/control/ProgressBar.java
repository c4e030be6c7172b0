// Stand-in for the host platform: a progress bar. Declaration-only for now.
package kd.bos.form.control;

import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    public void addProgressListener(ProgresssListener listener) {
    }

    public void start() {
    }
}
