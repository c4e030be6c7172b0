// Stand-in for the host platform (fbp): the pay-trace log; prints each line through the host log.
package kd.tmc.fbp.common.log;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PayLogger {

    private final Log log;

    private PayLogger(Class<?> cls) {
        log = LogFactory.getLog(cls);
    }

    public static PayLogger create(Class<?> cls) {
        return new PayLogger(cls);
    }

    public void logBatch(List<String> lines) {
        for (String line : lines) {
            log.info(line);
        }
    }
}
