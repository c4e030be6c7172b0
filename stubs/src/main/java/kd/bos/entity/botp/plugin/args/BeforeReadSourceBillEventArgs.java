// Stand-in for the host platform: the event before a write-back reads the source bills.
package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

public class BeforeReadSourceBillEventArgs {

    private final MainEntityType srcMainType;
    private final List<String> fieldKeys = new ArrayList<>();

    public BeforeReadSourceBillEventArgs(MainEntityType srcMainType) {
        this.srcMainType = srcMainType;
    }

    public MainEntityType getSrcMainType() {
        return srcMainType;
    }

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
