// Stand-in for the host platform: an operation run from a form (the concrete kind).
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
}
