// Stand-in for the host platform: the event before a form closes.
package kd.bos.form.events;

public class BeforeClosedEvent {

    private boolean checkDataChange = true;

    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }
}
