// Stand-in for the host platform: a split panel. Declaration-only for now.
package kd.bos.form.control;

public class SplitContainer extends Control {

    public void hidePanel(SplitDirection direction, boolean hide) {
    }
}
