// Stand-in for the host platform: the full URL of an image file. Declaration-only until the file service is stood in.
package kd.bos.url;

public class UrlService {

    public static String getImageFullUrl(String path) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
