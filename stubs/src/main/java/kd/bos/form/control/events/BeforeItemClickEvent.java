// Stand-in for the host platform: a toolbar item about to be clicked; can be cancelled.
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends ItemClickEvent {

    private final String operationKey;
    private boolean cancel;

    public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source, itemKey);
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
