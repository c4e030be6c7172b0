// Stand-in for the host platform: the current user and org of this thread (user 1, org 1 until set).
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private String userId = "1";
    private long orgId = 1L;
    private String userName = "user";

    public static RequestContext get() {
        return CURRENT.get();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getUserName() {
        return userName;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }
}
