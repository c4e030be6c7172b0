/*
 * Runs the batch input validator on three stored inputs, one empty, one with a strategy and one
 * with an auto-down task, and expects an error only for the empty one.
 */
package kd.tmc.fca.business.validate.acctgroup;

import static java.util.Arrays.asList;
import static kd.tmc.fca.business.validate.ValidatorRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class BatchInputBtnokValidatorTest {

    @Test
    public void batchInputNeedsAStrategyOrAnAutoTransferTask() {
        DynamicObject strategy = save("fca_transtrategy", "number", "STRATEGY-1");
        DynamicObject task = save("fca_autotrans", "number", "AUTO-DOWN-1");
        DynamicObject empty = save("fca_batch_input");
        // One filled content field is enough; the other two stay empty.
        DynamicObject withStrategy = save("fca_batch_input", "batchcontent_strategy", strategy);
        DynamicObject withTask = save("fca_batch_input", "batchcontent_autodown", task);

        Map<Object, List<String>> messages = run(new BatchInputBtnokValidator(), "fca_batch_input", "btnok",
                empty, withStrategy, withTask);
        assertEquals(asList("Error: 批量录入内容不能为空"), messages.get(empty.getPkValue()));
        // A null list means no error, since run adds keys only for bills with messages.
        assertNull(messages.get(withStrategy.getPkValue()));
        assertNull(messages.get(withTask.getPkValue()));
    }
}
