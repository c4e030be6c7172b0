// Stand-in for the host platform (fbp): the base of base data list plug-ins; the values chosen in a
// filter column.
package kd.tmc.fbp.formplugin.list;

import java.util.List;

import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.standin.FormView;

public abstract class AbstractTmcDataBaseList extends AbstractListPlugin {

    protected List<Object> getPageFilterColumnCache(String key) {
        return ((FormView) getView()).filterValues(key);
    }
}
