// Stand-in for the host platform (tmc extension): commits the bank bills of an automatic commit to the bank
// interface. Declaration-only for now.
package kd.bos.ext.tmc.utils.commitToBe;

import kd.bos.entity.operate.result.OperationResult;

public class CommitToBeFactory {

    public static void autoCommitToBe(String entityName, OperationResult operationResult) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
