// Stand-in for the host platform: a column of a list's common filter, which can have several default values.
package kd.bos.filter;

import java.util.List;

public class CommonFilterColumn extends FilterColumn {

    private List<Object> defaultValues;

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List defaultValues) {
        this.defaultValues = defaultValues;
    }
}
