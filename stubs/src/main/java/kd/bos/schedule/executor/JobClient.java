// Stand-in for the host platform: dispatches background jobs; records each job as a sch_job record (the console shows
// them with "records sch_job") and runs it at once: its task class, given the job's parameters, as the job's user.
package kd.bos.schedule.executor;

import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class JobClient {

    public static void dispatch(JobInfo job) {
        JSONObject fields = (JSONObject) JSON.toJSON(job, new SerializeConfig(true));
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("sch_job");
        fields.forEach((k, v) -> record.set("id".equals(k) ? "jobid" : k.toLowerCase(), v instanceof JSON ? ((JSON) v).toJSONString() : v));
        SaveServiceHelper.save(new DynamicObject[]{record});
        String user = RequestContext.get().getUserId();
        RequestContext.get().setUserId(fields.getString("runByUserId"));
        try {
            TypesContainer.<Consumer<Map<String, Object>>>createInstance(fields.getString("taskClassname")).accept(fields.getJSONObject("params"));
        } finally {
            RequestContext.get().setUserId(user);
        }
    }
}
