/*
 * Checks that the exec validator for auto-transfer tasks rejects a task that has a
 * gl_intelschemasumlog row with execstatus "1". It passes a task whose log row has "2" and a task
 * with no log row at all. Each log row points at its task through intelschemaid.
 */
package kd.tmc.fca.business.validate.autotrans;

import static java.util.Arrays.asList;
import static kd.tmc.fca.business.validate.ValidatorRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class AutoTransExecValidatorTest {

    @Test
    public void aTaskWhoseSchemaIsExecutingCannotRunAgain() {
        DynamicObject running = save("fca_autotrans", "number", "AUTO-RUN");
        DynamicObject finished = save("fca_autotrans", "number", "AUTO-DONE");
        DynamicObject idle = save("fca_autotrans", "number", "AUTO-IDLE");
        // Only this status is expected to block the run. The "2" row and the missing row below
        // both pass.
        save("gl_intelschemasumlog", "intelschemaid", running.getPkValue(), "execstatus", "1");
        save("gl_intelschemasumlog", "intelschemaid", finished.getPkValue(), "execstatus", "2");

        Map<Object, List<String>> messages = run(new AutoTransExecValidator(), "fca_autotrans", "exec", running, finished, idle);
        assertEquals(asList("Error: 该方案正在执行中"), messages.get(running.getPkValue()));
        assertNull(messages.get(finished.getPkValue()));
        assertNull(messages.get(idle.getPkValue()));
    }
}
