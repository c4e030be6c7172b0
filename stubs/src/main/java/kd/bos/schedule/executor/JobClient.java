// Stand-in for the host platform: dispatches background jobs. Declaration-only until the background-task application is stood in.
package kd.bos.schedule.executor;

import kd.bos.schedule.api.JobInfo;

public class JobClient {

    public static void dispatch(JobInfo job) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
