// Stand-in for the host platform: one poll of a progress bar; the listener sets the progress.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ProgressEvent extends EventObject {

    private int progress;

    public ProgressEvent(Object source) {
        super(source);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
