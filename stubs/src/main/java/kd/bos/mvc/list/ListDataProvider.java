// Stand-in for the host platform: supplies the rows of a bill list page. Declaration-only for now.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;

public class ListDataProvider {

    private final List<ListField> listFields = new ArrayList<>();

    public DynamicObjectCollection getData(int start, int limit) {
        return new DynamicObjectCollection();
    }

    public List<ListField> getListFields() {
        return listFields;
    }
}
