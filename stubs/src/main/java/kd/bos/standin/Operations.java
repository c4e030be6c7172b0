// Stand-in host internals: the operation runner behind OperationServiceHelper and TmcOperateServiceHelper. Runs the
// operation registered for (entity, key) in the metadata ("operations": {key: {"type", "plugins"}}), or, on an entity
// with no operations in its metadata, a key that names a type; no bills: nothing runs. Events in the host's order:
// add validators, validate (bills with an error drop out), begin transaction, the type's own part, commit
// (distributed-transaction services registered meanwhile run), after transaction; rollback on an exception; return.
package kd.bos.standin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * Plug-ins here get only five events: onAddValidators, beginOperationTransaction,
 * afterExecuteOperationTransaction, rollbackOperation and onReturnOperation. The host also raises
 * onPreparePropertys, beforeExecuteOperationTransaction and endOperationTransaction, and this stub
 * never calls those, so plug-in code in them does not run.
 */
public class Operations {
    private static final List<String> TYPES = Arrays.asList("save", "submit", "unsubmit", "audit", "unaudit", "delete",
            "enable", "disable", "donothing");
    private static List<Object[]> pending;

    // bills: DynamicObject[] (used as given) or ids (loaded first)
    public static OperationResult run(String key, String entity, Object[] bills, OperateOption option) {
        OperationResult result = new OperationResult();
        JSONObject ops = Meta.json(entity).getJSONObject("operations");
        JSONObject op = ops != null ? ops.getJSONObject(key) : TYPES.contains(key) ? new JSONObject().fluentPut("type", key) : null;
        if (op == null) {
            result.setMessage("operation not registered: " + entity + "." + key);
            return result;
        }
        MainEntityType type = Meta.type(entity);
        DynamicObject[] objs = bills instanceof DynamicObject[] ? (DynamicObject[]) bills : BusinessDataServiceHelper.load(bills, type);
        if (objs.length == 0) {
            result.setSuccess(true);
            return result;
        }
        List<TmcOperationServicePlugIn> plugins = new ArrayList<>();
        JSONArray names = op.getJSONArray("plugins");
        for (Object name : names == null ? new JSONArray() : names) {
            TmcOperationServicePlugIn p = TypesContainer.createInstance((String) name);
            p.initialize(type, result, option);
            plugins.add(p);
        }
        DynamicObject[] go = objs;
        List<Object[]> outer = pending;
        pending = new ArrayList<>();
        try {
            AddValidatorsEventArgs av = new AddValidatorsEventArgs();
            plugins.forEach(p -> p.onAddValidators(av));
            ExtendedDataEntity[] ext = new ExtendedDataEntity[objs.length];
            for (int i = 0; i < objs.length; i++) {
                ext[i] = new ExtendedDataEntity(objs[i], i);
            }
            Set<Integer> failed = new HashSet<>();
            for (AbstractTmcBizOppValidator v : av.getValidators()) {
                v.setEntityKey(entity);
                v.setOperateKey(key);
                v.setOption(option);
                v.setDataEntities(ext);
                v.validate();
                ValidateResult vr = v.getValidateResult();
                if (!vr.getAllErrorInfo().isEmpty()) {
                    result.getValidateResult().getValidateErrors().add(vr);
                }
                for (OperateErrorInfo e : vr.getAllErrorInfo()) {
                    if (e.getLevel() != ErrorLevel.Warning) {
                        failed.add(e.getDataEntityIndex() >= 0 ? e.getDataEntityIndex() : index(objs, e.getPkValue()));
                    }
                }
            }
            List<DynamicObject> left = new ArrayList<>();
            for (int i = 0; i < objs.length; i++) {
                if (!failed.contains(i)) {
                    left.add(objs[i]);
                    result.getBillNos().put(objs[i].getPkValue(), objs[i].getString("billno"));
                }
            }
            go = left.toArray(new DynamicObject[0]);
            if (go.length > 0) {
                BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(go);
                plugins.forEach(p -> p.beginOperationTransaction(begin));
                own(op.getString("type"), entity, go);
                Convert.writeBack(entity, op.getString("type"), go);
                // Registered services run synchronously inside this call, before
                // afterExecuteOperationTransaction, and an exception from one goes to the rollback
                // branch. In the host, an eventual-consistency service runs after the commit, so
                // its failure does not undo the operation.
                for (int i = 0; i < pending.size(); i++) {
                    execute((String) pending.get(i)[0], pending.get(i)[1]);
                }
                AfterOperationArgs after = new AfterOperationArgs(go);
                plugins.forEach(p -> p.afterExecuteOperationTransaction(after));
            }
            for (DynamicObject o : go) {
                result.getSuccessPkIds().add(o.getPkValue());
                result.getBillNos().put(o.getPkValue(), o.getString("billno"));
            }
            result.setSuccess(failed.isEmpty());
            if (!failed.isEmpty()) {
                StringBuilder msg = new StringBuilder();
                result.getAllErrorInfo().stream().filter(e -> e.getLevel() != ErrorLevel.Warning)
                        .forEach(e -> msg.append(msg.length() > 0 ? "\n" : "").append(e.getMessage()));
                result.setMessage(msg.toString());
            }
        } catch (RuntimeException ex) {
            RollbackOperationArgs rollback = new RollbackOperationArgs(go);
            plugins.forEach(p -> p.rollbackOperation(rollback));
            result.getSuccessPkIds().clear();
            result.setSuccess(false);
            result.setMessage(ex.getMessage());
        } finally {
            pending = outer;
        }
        ReturnOperationArgs ret = new ReturnOperationArgs(result);
        plugins.forEach(p -> p.onReturnOperation(ret));
        return result;
    }

    private static int index(DynamicObject[] objs, Object pk) {
        for (int i = 0; i < objs.length; i++) {
            if (Store.eq(objs[i].getPkValue(), pk)) {
                return i;
            }
        }
        return -1;
    }

    // the type's own part
    private static void own(String type, String entity, DynamicObject[] bills) {
        String field = "billstatus";
        String value = null;
        switch (type) {
            case "donothing":
                return;
            case "delete":
                Store.delete(entity, Arrays.stream(bills).map(DynamicObject::getPkValue).toArray());
                return;
            case "unsubmit":
            case "unaudit":
                value = "A";
                break;
            case "audit":
                value = "C";
                break;
            case "enable":
            case "disable":
                field = "enable";
                value = "enable".equals(type) ? "1" : "0";
                break;
            case "submit":
                value = "B";
                // fall through: a submitted bill never saved is numbered as on save
            case "save":
                // a bill without a number takes one from the coding rule
                for (DynamicObject bill : bills) {
                    if (bill.getDataEntityType().getProperties().containsKey("billno") && bill.getString("billno") == null) {
                        bill.set("billno", CodeRuleServiceHelper.getNumber(entity, bill, null));
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("unknown operation type: " + type);
        }
        for (int i = 0; value != null && i < bills.length; i++) {
            bills[i].set(field, value);
        }
        Store.save(bills);
    }

    // a distributed-transaction service registered on a DTXHandle: runs when the running operation commits
    // (at once when none is running), found by name through the project's ServiceFactory
    public static void register(String serviceName, Object param) {
        if (pending != null) {
            pending.add(new Object[]{serviceName, param});
        } else {
            execute(serviceName, param);
        }
    }

    private static void execute(String serviceName, Object param) {
        try {
            ((EventualConsistencyService) projectService(serviceName)).execute(param, null);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // a service of the project's own by its name, through the project's ServiceFactory (stubs cannot depend on it)
    public static Object projectService(String serviceName) {
        try {
            return Class.forName("kd.tmc.fca.servicehelper.ServiceFactory").getMethod("getService", String.class).invoke(null, serviceName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
