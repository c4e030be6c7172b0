// Stand-in for the host platform: a split panel; hiding a panel is shown.
package kd.bos.form.control;

public class SplitContainer extends Control {

    public void hidePanel(SplitDirection direction, boolean hide) {
        say("panel " + direction + (hide ? " hidden" : " shown"));
    }
}
