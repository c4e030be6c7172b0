// Stand-in for the host platform: a background job to dispatch (type, name, id, user, task class, parameters, app).
package kd.bos.schedule.api;

import java.util.Map;

public class JobInfo {

    private JobType jobType;
    private String name;
    private String id;
    private long runByUserId;
    private String taskClassname;
    private Map<String, Object> params;
    private String appId;

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRunByUserId(long runByUserId) {
        this.runByUserId = runByUserId;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
