/*
 * Checks that the unaudit validator for apply transfer-up bills rejects a bill that has a
 * botp_link row pointing from it to a saved transfer-up bill, and lets an unlinked bill through.
 * The records are saved with the ValidatorRun helpers. run then validates both bills in one batch
 * and returns their messages keyed by primary key.
 */
package kd.tmc.fca.business.validate.applytransbill;

import static java.util.Arrays.asList;
import static kd.tmc.fca.business.validate.ValidatorRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fca.common.resource.FcaBizResource;

public class AppTransBillUnAuditValidatorTest {

    @Test
    public void anApplyBillTurnedIntoATransferBillCannotBeUnaudited() {
        DynamicObject pushed = save("fca_applytransupbill", "billno", "APPLY-1");
        DynamicObject open = save("fca_applytransupbill", "billno", "APPLY-2");
        DynamicObject transBill = save("fca_transupbill", "billno", "UP-1");
        // Only "pushed" gets a link row, so it is the only bill that counts as already turned into
        // a transfer bill; "open" has none.
        save("botp_link", "srcentity", "fca_applytransupbill", "srcid", pushed.getPkValue(),
                "tgtentity", "fca_transupbill", "tgtid", transBill.getPkValue());

        Map<Object, List<String>> messages = run(new AppTransBillUnAuditValidator(), "fca_applytransupbill", "unaudit", pushed, open);
        // The expected text is built from the same FcaBizResource getter the validator reads, with
        // the "Error: " prefix the messages carry.
        assertEquals(asList("Error: " + new FcaBizResource().getErrorUpbillRalbill()), messages.get(pushed.getPkValue()));
        // A bill that passes is expected to have no entry in the map at all, not an empty list.
        assertNull(messages.get(open.getPkValue()));
    }
}
