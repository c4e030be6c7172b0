/*
 * Checks that the autotrans validator accepts one selected task. When two tasks are run together,
 * it reports the same no-multi-select error on each of them, not only on the extra one.
 */
package kd.tmc.fca.business.validate.transbill;

import static java.util.Arrays.asList;
import static kd.tmc.fca.business.validate.ValidatorRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class TransBillAutoValidatorTest {

    @Test
    public void oneTaskPassesAndEverySelectedTaskFailsWhenSeveralAreSelected() {
        DynamicObject first = save("fca_autotrans", "number", "AUTO-1");
        DynamicObject second = save("fca_autotrans", "number", "AUTO-2");

        // The same record "first" passes alone, so its later error comes only from how many
        // records are selected.
        assertTrue(run(new TransBillAutoValidator(), "fca_autotrans", "autotrans", first).isEmpty());
        Map<Object, List<String>> messages = run(new TransBillAutoValidator(), "fca_autotrans", "autotrans", first, second);
        assertEquals(asList("Error: 不允许多选,请选择一条记录."), messages.get(first.getPkValue()));
        assertEquals(asList("Error: 不允许多选,请选择一条记录."), messages.get(second.getPkValue()));
    }
}
