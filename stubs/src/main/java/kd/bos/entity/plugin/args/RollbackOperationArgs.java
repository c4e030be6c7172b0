// Stand-in for the host platform: the rollback event of an operation (after an exception), with the bills that went on.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class RollbackOperationArgs {

    private final DynamicObject[] dataEntities;

    public RollbackOperationArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
