/*
 * Lets enums keep a default text, a resource key and a resource bundle name, and resolve the
 * localized name through ResManager each time loadKDString is called rather than once when the
 * enum is created.
 */
package kd.tmc.fca.common.bridge;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举多语言名称：保存默认文本、资源键和资源包，取用时再加载。
 */
public class MultiLangEnumBridge {

    private String description;
    private String resourceKey;
    private String systemType;

    public MultiLangEnumBridge(String description, String resourceKey, String systemType) {
        this.description = description;
        this.resourceKey = resourceKey;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceKey, systemType);
    }
}
