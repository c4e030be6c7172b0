// Stand-in for the host platform: the model of a bill list, holding its filter.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.filter.FilterParameter;

public class ListModel implements IListModel {

    private final FilterParameter filterParameter = new FilterParameter();

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }
}
