// Stand-in for the host platform: a date field; the latest date allowed is shown.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;
import kd.bos.standin.Forms;

public class DateEdit extends Control {

    public void setMaxDate(Date date) {
        say("max date " + Forms.text(date));
    }
}
