// Stand-in for the host platform (fbp): builds one pay-trace log line per pay bill (level, step, bill number, title, content, exception).
package kd.tmc.fbp.common.log.builder;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class PayTraceLogPayBillBuilder {

    private final List<DynamicObject> bills;
    private final String text;

    public PayTraceLogPayBillBuilder(List<DynamicObject> bills, String level, String step, String title, String content, Throwable e) {
        this.bills = bills;
        this.text = level + " " + step + " " + title + (content == null ? "" : " " + content) + (e == null ? "" : " " + e);
    }

    public List<String> build() {
        List<String> lines = new ArrayList<>();
        for (DynamicObject bill : bills) {
            lines.add(bill.getString("billno") + ": " + text);
        }
        return lines;
    }
}
