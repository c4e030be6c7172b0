// Stand-in for the host platform: a control on a form, found by its key. Declaration-only until forms are stood in.
package kd.bos.form.control;

public class Control {

    private String key;

    public String getKey() {
        return key;
    }
}
