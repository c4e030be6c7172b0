// Stand-in for the host platform: how a form opens (the code reaches it only through getOpenStyle()).
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
