// Stand-in for the host platform: the full URL of an e-receipt file. Declaration-only until the file service is stood in.
package kd.bos.fileservice;

public class UrlServiceForEreceipt {

    public static String getEreceiptFullUrl(String path) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
