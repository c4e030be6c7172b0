/*
 * Dispatches one asynchronous BIZ job for each selected schema id, each running a named task class
 * under the iep app. process gathers the ids. excutePlanAsyn builds one job per id and picks the
 * user it runs as. It also wraps the id in the list-of-maps parameter that createJobParam
 * produces.
 */
package kd.tmc.fca.business.opservice.autotrans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * @description 对选中的方案逐个派发异步执行任务
 */
public class AutoTransExecService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<Object> intellExceIds = Stream.of(dataEntities)
                .map(v -> v.get("id")).collect(Collectors.toList());
        excutePlanAsyn(intellExceIds);
    }

    private void excutePlanAsyn(List<Object> schemaIdList) {
        RequestContext rc = RequestContext.get();
        for (Object schemaId : schemaIdList) {
            // A one-element list per job, so each schema runs as its own job instead of all
            // sharing one.
            List<Object> schemaIdListNew = new ArrayList<Object>();
            schemaIdListNew.add(schemaId);
            // Reads only the executor field, with one query per schema.
            DynamicObject schemaDb = QueryServiceHelper.queryOne("gl_intellexecschema", "executor",
                    new QFilter("id", "=", schemaId).toArray());
            JobInfo job = new JobInfo();
            job.setJobType(JobType.BIZ);
            job.setName(rc.getUserName() + " execute job");
            // A fresh id is made for every dispatched job.
            job.setId(Uuid16.create().toString());
            // The schema's executor runs the job when set; if no schema row is found or executor
            // is 0, the current user's id, parsed from the request context, is used.
            if (schemaDb != null && schemaDb.getLong("executor") != 0) {
                job.setRunByUserId(schemaDb.getLong("executor"));
            } else {
                job.setRunByUserId(Long.parseLong(rc.getUserId()));
            }
            job.setTaskClassname("kd.fi.iep.task.IntellExceTask");
            Map<String, Object> params = new HashMap<>();
            params.put("intellSchemaidList", createJobParam(schemaIdListNew));
            params.put("type", "1");
            job.setParams(params);
            job.setAppId("iep");
            JobClient.dispatch(job);
        }
    }

    /**
     * Wraps each id in a map under the key "Id": a list [42] becomes [{Id=42}].
     */
    private List<Map<String, Object>> createJobParam(List<Object> schemaIdList){
        List<Map<String, Object>> list = new ArrayList<>(schemaIdList.size());
        for (Object id : schemaIdList) {
            Map<String, Object> map = new HashMap<>();
            map.put("Id", id);
            list.add(map);
        }
        return list;
    }
}
