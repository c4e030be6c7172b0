// Stand-in for the host's data entity serializer: JSON text of the value.
package kd.bos.dataentity.serialization;

public class DataEntitySerializer {
    public static String serializerToString(Object obj) {
        return SerializationUtils.toJsonString(obj);
    }
}
