// Stand-in for the host platform: supplies the rows of a bill list page: flat query rows of the list's columns
// (one per entry row when an entry column is listed) under the list's filters; the list sets the query (setQuery).
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class ListDataProvider {

    private final List<ListField> listFields = new ArrayList<>();
    private String entity;
    private QFilter[] filters;
    private String orderBy;

    public DynamicObjectCollection getData(int start, int limit) {
        StringBuilder select = new StringBuilder("id");
        listFields.forEach(f -> select.append(", ").append(f.getKey()));
        DynamicObjectCollection all = Store.query(entity, select.toString(), filters, orderBy, -1);
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType());
        for (int i = start; i < all.size() && i < start + limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    public void setQuery(String entity, List<String> fields, QFilter[] filters, String orderBy) {
        this.entity = entity;
        this.filters = filters;
        this.orderBy = orderBy;
        listFields.clear();
        fields.forEach(f -> listFields.add(new ListField(f)));
    }
}
