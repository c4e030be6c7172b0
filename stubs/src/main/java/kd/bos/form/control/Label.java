// Stand-in for the host platform: a text label. Declaration-only for now.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
    }
}
