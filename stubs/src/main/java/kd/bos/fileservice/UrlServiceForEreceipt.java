// Stand-in for the host platform: the full URL of an e-receipt file on the e-receipt file server named by the
// "ereceipt.url" system property (no network).
package kd.bos.fileservice;

public class UrlServiceForEreceipt {

    public static String getEreceiptFullUrl(String path) {
        return System.getProperty("ereceipt.url") + "/" + path;
    }
}
