// Stand-in for the host platform: a base data (F7) field. Declaration-only for now.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
    }
}
