// Stand-in for the host platform: an amount field; a must-input change is shown.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class AmountEdit extends Control {

    public void setMustInput(boolean mustInput) {
        say("must input " + mustInput);
    }
}
