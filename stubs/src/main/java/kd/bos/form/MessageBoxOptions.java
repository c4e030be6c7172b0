// Stand-in for the host platform: the button sets of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
