// Stand-in for the host platform: a date field. Declaration-only for now.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateEdit extends Control {

    public void setMaxDate(Date date) {
    }
}
