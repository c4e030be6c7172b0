// Stand-in for the host platform: prints bills with a template into a PDF. Declaration-only until printing is stood in.
package kd.bos.servicehelper;

public class PrintServiceHelper {

    public static String createPdfUrl(String pageId, String entity, String templateId, Object[] pks) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
