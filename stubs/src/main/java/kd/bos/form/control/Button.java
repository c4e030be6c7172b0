// Stand-in for the host platform: a button; its click listeners run when the user clicks it.
package kd.bos.form.control;

import kd.bos.form.control.events.ClickListener;

public class Button extends Control {

    public void addClickListener(ClickListener listener) {
        on(ClickListener.class, listener);
    }
}
