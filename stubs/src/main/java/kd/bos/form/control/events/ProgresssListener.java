// Stand-in for the host platform: listener polled by a progress bar.
package kd.bos.form.control.events;

public interface ProgresssListener {

    void onProgress(ProgressEvent evt);
}
