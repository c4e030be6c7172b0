// Stand-in for the host platform: the value picked in an F7 list.
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterF7SelectEvent extends EventObject {

    private final Object inputValue;

    public AfterF7SelectEvent(Object source, Object inputValue) {
        super(source);
        this.inputValue = inputValue;
    }

    public Object getInputValue() {
        return inputValue;
    }
}
