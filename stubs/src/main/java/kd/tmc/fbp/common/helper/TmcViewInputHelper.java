// Stand-in for the host platform (fbp): form input helpers. Declaration-only for now.
package kd.tmc.fbp.common.helper;

import kd.bos.entity.datamodel.IDataModel;

public class TmcViewInputHelper {

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value, int row) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
