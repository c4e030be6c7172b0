// Stand-in for the host's delete service: removes stored records by id, returns how many.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.standin.Store;

public class DeleteServiceHelper {
    public static int delete(IDataEntityType type, Object[] pks) {
        return Store.delete(type.getName(), pks);
    }
}
