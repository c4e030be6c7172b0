// Stand-in for the host platform: display options of a list.
package kd.bos.entity.list.option;

public class ListUserOption {

    private boolean mergeRow;

    public void setMergeRow(boolean mergeRow) {
        this.mergeRow = mergeRow;
    }
}
