// Stand-in for another application (background tasks, iep): the intelligent execution task. For each schema id in
// intellSchemaidList it runs the schema's operation (gl_intellexecschema "operation") on the fca_autotrans rule of the
// same id, as the user the scheduler runs it as.
package kd.fi.iep.task;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class IntellExceTask implements Consumer<Map<String, Object>> {

    @Override
    public void accept(Map<String, Object> params) {
        for (Object schema : (List<?>) params.get("intellSchemaidList")) {
            Object id = ((Map<?, ?>) schema).get("Id");
            String op = BusinessDataServiceHelper.loadSingle(id, "gl_intellexecschema").getString("operation");
            OperationServiceHelper.executeOperate(op, "fca_autotrans", new DynamicObject[]{BusinessDataServiceHelper.loadSingle(id, "fca_autotrans")},
                    OperateOption.create());
        }
    }
}
