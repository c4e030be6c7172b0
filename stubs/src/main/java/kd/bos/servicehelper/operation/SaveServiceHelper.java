// Stand-in for the host's save service: stores the objects (new ids from the sequence) and returns them.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject[] objs) {
        return Store.save(objs);
    }

    public static void update(DynamicObject[] objs) {
        Store.save(objs);
    }
}
