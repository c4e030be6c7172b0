// Stand-in for the host platform: an operation run from a form.
package kd.bos.form.operate;

public abstract class AbstractOperate {

    private String operateKey;

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }
}
