// Stand-in for the host platform: a drop-down field; the items set are shown.
package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {

    public void setComboItems(List<ComboItem> items) {
        say("items " + items.stream().map(ComboItem::getValue).collect(Collectors.toList()));
    }
}
