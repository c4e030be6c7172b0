// Stand-in for the host platform (fbp): the base of base data list plug-ins. Declaration-only for now.
package kd.tmc.fbp.formplugin.list;

import java.util.List;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTmcDataBaseList extends AbstractListPlugin {

    protected List<Object> getPageFilterColumnCache(String key) {
        return null;
    }
}
