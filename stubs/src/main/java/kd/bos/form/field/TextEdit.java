// Stand-in for the host platform: a text field. Declaration-only for now.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public class TextEdit extends Control {

    public void addButtonClickListener(ClickListener listener) {
    }
}
