/*
 * Carries the parameters of a distributed transaction service call as one serializable array.
 * Callers must agree on the order of the elements.
 */
package kd.tmc.fca.common.model;

import java.io.Serializable;

/**
 * 分布式事务服务参数：按约定顺序存放的参数数组。
 */
public class TxServiceParam implements Serializable {

    private static final long serialVersionUID = 6071239841509437721L;
    private Object[] params;

    public Object[] getParams() {
        return params;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }
}
