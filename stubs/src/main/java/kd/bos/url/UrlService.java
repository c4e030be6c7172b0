// Stand-in for the host platform: the full URL of an image file on the file service (no network).
package kd.bos.url;

public class UrlService {

    public static String getImageFullUrl(String path) {
        return "fileserver/" + path;
    }
}
