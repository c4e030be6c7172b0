// Stand-in for the host's multi-language text: holds the one value of the current language.
package kd.bos.dataentity.entity;

public class LocaleString {
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
