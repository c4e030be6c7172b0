// Stand-in for the host platform: a panel of controls that can be collapsed. Declaration-only for now.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {

    public void setCollapse(boolean collapse) {
    }
}
