// Stand-in for the host platform: an amount field. Declaration-only for now.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class AmountEdit extends Control {

    public void setMustInput(boolean mustInput) {
    }
}
