// Stand-in for the host's reference loader: references already resolve from the store when read.
package kd.bos.data;

import kd.bos.dataentity.metadata.IDataEntityType;

public class BusinessDataReader {
    public static void loadRefence(Object[] objs, IDataEntityType type) {
    }
}
