// Stand-in for the host platform: base of a service run as an eventual-consistency branch of a distributed transaction.
package kd.bos.kdtx.sdk.api;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class EventualConsistencyService {

    public abstract DtxResponse execute(Object param, Object context) throws Exception;
}
