// Stand-in for the host platform: a panel of controls that can be collapsed; the state set is shown.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {

    public void setCollapse(boolean collapse) {
        say(collapse ? "collapsed" : "expanded");
    }
}
