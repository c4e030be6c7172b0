// Stand-in for the host platform: the event after entry rows were added.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.EntryProp;

public class AfterAddRowEventArgs {

    private final EntryProp entryProp;

    public AfterAddRowEventArgs(EntryProp entryProp) {
        this.entryProp = entryProp;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }
}
