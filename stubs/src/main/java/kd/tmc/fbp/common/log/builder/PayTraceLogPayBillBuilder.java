// Stand-in for the host platform (fbp): builds pay-trace log lines, one per pay bill (level, step, bill number, title,
// content, exception): for a list of bills with one text, or added bill by bill.
package kd.tmc.fbp.common.log.builder;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class PayTraceLogPayBillBuilder {

    private final List<String> lines;

    public PayTraceLogPayBillBuilder(List<DynamicObject> bills, String level, String step, String title, String content, Throwable e) {
        this(bills.size());
        for (DynamicObject bill : bills) {
            addLog(bill, content, level, step, title, e);
        }
    }

    public PayTraceLogPayBillBuilder(int size) {
        lines = new ArrayList<>(size);
    }

    public void addLog(DynamicObject bill, String content, String level, String step, String title, Throwable e) {
        lines.add(bill.getString("billno") + ": " + level + " " + step + " " + title + (content == null ? "" : " " + content)
                + (e == null ? "" : " " + e));
    }

    public List<String> build() {
        return lines;
    }
}
