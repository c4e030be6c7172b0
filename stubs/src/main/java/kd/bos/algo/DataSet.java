// Stand-in for the host's data set: a one-pass cursor over query rows, with group-by.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterator<Row>, Iterable<Row> {
    final List<DynamicObject> rows;
    private int pos;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return pos < rows.size();
    }

    public Row next() {
        return new Row(rows.get(pos++));
    }

    public Iterator<Row> iterator() {
        return this;
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public void close() {
    }
}
