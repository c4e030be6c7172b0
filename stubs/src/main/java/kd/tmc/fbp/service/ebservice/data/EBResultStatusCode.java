// Stand-in for the host platform (fbp): the status of a bank-interface result.
package kd.tmc.fbp.service.ebservice.data;

public enum EBResultStatusCode {
    SUCCESS, ERROR, ROLLBACK
}
