// Stand-in for the host platform: kinds of background job.
package kd.bos.schedule.api;

public enum JobType {
    BIZ
}
