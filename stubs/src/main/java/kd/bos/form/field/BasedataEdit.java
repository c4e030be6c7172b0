// Stand-in for the host platform: a base data (F7) field; its listeners run when the user opens the F7 list
// and when a value is picked in it (kd.bos.standin.FormView f7 / set).
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        on(BeforeF7SelectListener.class, listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        on(AfterF7SelectListener.class, listener);
    }
}
