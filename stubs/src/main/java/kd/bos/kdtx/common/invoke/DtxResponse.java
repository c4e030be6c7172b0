// Stand-in for the host platform: the response of a distributed-transaction branch.
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
}
