// Stand-in for the host platform: prints bills with a template into a PDF; gives the PDF's URL, naming the entity,
// template and bills (nothing is printed).
package kd.bos.servicehelper;

import java.util.Arrays;

public class PrintServiceHelper {

    public static String createPdfUrl(String pageId, String entity, String templateId, Object[] pks) {
        return "print/" + entity + "/" + templateId + ".pdf?pks=" + Arrays.toString(pks).replaceAll("[\\[\\] ]", "");
    }
}
