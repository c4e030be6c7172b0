// Stand-in for the host platform: the filter columns of a list being set up (the init event is this object too).
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {

    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<FilterColumn> fastFilterColumns = new ArrayList<>();

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }

    public FilterContainerInitArgs getFilterContainerInitEvent() {
        return this;
    }
}
