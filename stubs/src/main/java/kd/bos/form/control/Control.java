// Stand-in for the host platform: a control on a form, found by its key. The view makes it (bind) and keeps the
// listeners registered on it by type (on / listeners); say() prints what the control shows.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.standin.FormView;

public class Control {

    private String key;
    protected IFormView view;
    private final Map<Class<?>, List<Object>> listeners = new HashMap<>();

    public String getKey() {
        return key;
    }

    public void bind(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public void on(Class<?> type, Object listener) {
        listeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> listeners(Class<T> type) {
        return new ArrayList<>((List<T>) listeners.getOrDefault(type, new ArrayList<>()));
    }

    protected void say(String text) {
        ((FormView) view).say(key + ": " + text);
    }
}
