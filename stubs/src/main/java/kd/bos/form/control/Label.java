// Stand-in for the host platform: a text label; the text set is shown.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        say("text " + text);
    }
}
