// Stand-in for the host's data set row: typed reads of a column by name.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class Row {
    private final DynamicObject d;

    public Row(DynamicObject d) {
        this.d = d;
    }

    public Object get(String name) {
        return d.get(name);
    }

    public String getString(String name) {
        return d.getString(name);
    }

    public Long getLong(String name) {
        return d.get(name) == null ? null : d.getLong(name);
    }

    public Integer getInteger(String name) {
        return d.get(name) == null ? null : d.getInt(name);
    }

    public BigDecimal getBigDecimal(String name) {
        return d.get(name) == null ? null : d.getBigDecimal(name);
    }

    public Boolean getBoolean(String name) {
        return Store.bool(d.get(name));
    }

    public Date getDate(String name) {
        return d.getDate(name);
    }
}
