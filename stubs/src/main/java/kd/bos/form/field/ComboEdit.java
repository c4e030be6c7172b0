// Stand-in for the host platform: a drop-down field. Declaration-only for now.
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {

    public void setComboItems(List<ComboItem> items) {
    }
}
