/*
 * Backs a control-center dashboard that shows how many transfer-up, transfer-down and transfer
 * bills, and their applications, sit in each status, and opens the matching list or a new bill
 * when a label or button is clicked. Counts are built on a fresh map from label key to count:
 * every key is seeded with zero, six query methods overwrite or add to the entries, and
 * setLabelText writes each entry onto its label. The refresh runs once after the form's data is
 * created and again on every tick of the progress bar. The only shared state is the fixed list of
 * bill type ids used by the transfer count.
 */
package kd.tmc.fca.formplugin.common;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.errorcode.TransErrorCode;
import kd.tmc.fca.common.exception.FcaException;

public class ControlCenterPlugin extends AbstractFormPlugin implements ClickListener, ProgresssListener {
	/**
	 * One of the two bill type ids that restrict the cas_paybill query in transFerValue to the
	 * transfer bills counted on this dashboard.
	 */
	private final static Long PAYBILL_SPAN = 1257237460727909376L; 
	private final static Long PAYBILL_SYN  = 993266082510901248L; 
	/**
	 * Passed whole as the right side of the billtype "in" filter, so a paybill counts only if its
	 * type is one of these two ids.
	 */
	private List<Long> billTypeIds = Arrays.asList(PAYBILL_SPAN, PAYBILL_SYN);
	
	private static Log logger = LogFactory.getLog(ControlCenterPlugin.class);
    @Override
    public void initialize() {
        super.initialize();
        ProgressBar bar = this.getControl("progressbarap");
        bar.addProgressListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each key registered here reaches click(), which dispatches on the control key; a key
        // with no branch there is simply ignored when clicked.
        this.addClickListeners(new String[]{"uprequestnum", "downrequestnum", "transferrequestnum"});
        this.addClickListeners(new String[]{"uptempnum", "upsubmittednum", "upaudittednum", "uppayednum"});
        this.addClickListeners(new String[]{"downtempnum", "downsubmittednum", "downaudittednum", "downpayednum"});
        this.addClickListeners(new String[]{"transfertempnum", "transfersubmittednum", "transferaudittednum", "transferpayednum"});
        this.addClickListeners(new String[]{"btn_transdown_addnew", "btn_transup_addnew", "btn_transfer_addnew"});
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        ((ProgressBar)this.getControl("progressbarap")).start();
        transUpAndDownValue();
    }
    
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control srcControl = (Control)evt.getSource();
        String key = srcControl.getKey();
        // Request-count labels open the application list for that direction, status labels open
        // the bill list filtered by status, and the add-new buttons open an empty bill form.
        if ("btn_transup_addnew".equalsIgnoreCase(key)) {
            showBillEdit("fca_transupbill");
        } else if (srcControl.getKey().equalsIgnoreCase("btn_transdown_addnew")) {
            showBillEdit("fca_transdownbill");
        } else if ("uprequestnum".equals(key)) {
            goApplyTransupList(BillStatusEnum.SUBMIT.getValue());
        } else if ("downrequestnum".equals(key)) {
            goApplyTransdownList(BillStatusEnum.SUBMIT.getValue());
        } else if ("uptempnum".equals(key)) {
            goTransupList(BillStatusEnum.SAVE.getValue());
        } else if ("upsubmittednum".equals(key)) {
            goTransupList(BillStatusEnum.SUBMIT.getValue());
        } else if ("upaudittednum".equals(key)) {
            // The audited label groups two statuses, so the filter value is the AUDIT value, a
            // comma and the PAYING value, matching how transUpValue folds PAYING into
            // upaudittednum.
            goTransupList(BillStatusEnum.AUDIT.getValue() + "," + BillStatusEnum.PAYING.getValue());
        } else if ("downtempnum".equals(key)) {
            goTransdownList(BillStatusEnum.SAVE.getValue());
        } else if ("downsubmittednum".equals(key)) {
            goTransdownList(BillStatusEnum.SUBMIT.getValue());
        } else if ("downaudittednum".equals(key)) {
        	goTransdownList(BillStatusEnum.AUDIT.getValue() + "," + BillStatusEnum.PAYING.getValue());
        } else if ("transferrequestnum".equalsIgnoreCase(key)) {
            goApplyTransferList(BillStatusEnum.SUBMIT.getValue());
        } else if ("transfertempnum".equalsIgnoreCase(key)) {
        	goTransferList(BillStatusEnum.SAVE.getValue());
        } else if ("transfersubmittednum".equalsIgnoreCase(key)) {
        	goTransferList(BillStatusEnum.SUBMIT.getValue());
        } else if ("transferaudittednum".equalsIgnoreCase(key)) {
            // Transfers add BEING as a third status, the same three that
            // getTransferControlKeyByStatus maps to transferaudittednum.
            goTransferList(BillStatusEnum.AUDIT.getValue() + "," + BillStatusEnum.PAYING.getValue() +  "," + BillStatusEnum.BEING.getValue());
        }
    }
    
    /**
     * No QFilter is built here: the status and the current request's org id travel to the list
     * only as custom parameters, with isUnTreated flagging the untreated view.
     */
    private void goApplyTransferList(String status) {
    	ListShowParameter para = new ListShowParameter();
        para.setBillFormId("cas_transferapply");
        para.setFormId("bos_list");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        para.setCustomParam("authOrgIds", RequestContext.get().getOrgId());
        para.setCustomParam("billstatus", status);
        para.setCustomParam("ismergerows", Boolean.FALSE); 
        para.setCustomParam("isUnTreated", Boolean.TRUE);
        para.setCaption(ResManager.loadKDString("未处理调拨申请单","ControlCenterPlugin_01","tmc-fca-formplugin",new Object[0]));
        
        // Logs the whole show parameter serialized to JSON with fastjson, so every custom
        // parameter set above appears in the log line.
        logger.info("goApplyTransferList() - param " + JSONArray.toJSONString(para));
        this.getView().showForm(para);
    }
    
    private void goApplyTransupList(String status){
        String appId = this.getView().getFormShowParameter().getAppId();
        // The authorized org ids only act as a gate: if the user has no organization for this
        // permission item, an FcaException is thrown and no list opens.
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(
                Long.valueOf(RequestContext.get().getUserId()), appId, "fca_control_index","04PGH52CSKRY");
        if(EmptyUtil.isEmpty(authOrgIds)){
            throw new FcaException(new TransErrorCode().MUSTUNTRANSUPQX());
        }
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("fca_applytransupbill");
        para.setFormId("bos_list");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        
        // The list filter is a serialized QFilter on billstatus alone; the authorized org ids
        // checked above are not added to it.
        QFilter filter = new QFilter("billstatus","=",status);
        
        para.setCustomParam("filter", filter.toSerializedString());
        para.setCustomParam("ismergerows", Boolean.FALSE); 
        para.setCustomParam("isUnTreated", Boolean.TRUE);
        para.setCaption(ResManager.loadKDString("未处理上划申请单","ControlCenterPlugin_0","tmc-fca-formplugin",new Object[0]));
        this.getView().showForm(para);
    }
    
    private void goApplyTransdownList(String status) {
        String appId = this.getView().getFormShowParameter().getAppId();
        // Same gate as goApplyTransupList but with the permission item for transfer-down
        // applications, and it throws the transfer-down error code when the list comes back empty.
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(
                Long.valueOf(RequestContext.get().getUserId()), appId, "fca_control_index","04PGNGN13ZLV");
        if(EmptyUtil.isEmpty(authOrgIds)){
            throw new FcaException(new TransErrorCode().MUSTUNTRANSDOWNQX());
        }
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("fca_applytransdownbill");
        para.setFormId("bos_list");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        QFilter filter = new QFilter("billstatus","=",status);
        para.setCustomParam("filter", filter.toSerializedString());
        para.setCustomParam("ismergerows", Boolean.FALSE);
        para.setCustomParam("isUnTreated", Boolean.TRUE);
        para.setCaption(ResManager.loadKDString("未处理请款申请单","ControlCenterPlugin_1","tmc-fca-formplugin",new Object[0]));
        this.getView().showForm(para);
    }

    /**
     * Like goApplyTransferList, the status is passed as a custom parameter named "status" rather
     * than "billstatus", together with the current org id.
     */
    private void goTransferList(String status) {
    	ListShowParameter para = new ListShowParameter();
        para.setBillFormId("cas_paybill");
        para.setFormId("bos_list");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        para.setCustomParam("status", status);  // 传状态
        para.setCustomParam("isUnTreated", Boolean.TRUE);
        para.setCustomParam("authOrgIds", RequestContext.get().getOrgId());
        para.setCaption(ResManager.loadKDString("调拨处理列表","ControlCenterPlugin_11","tmc-fca-formplugin",new Object[0]));
        
        logger.info("goTransferList() - param " + JSONArray.toJSONString(para));
        this.getView().showForm(para);
    }
    
    private void goTransupList(String status) {
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("fca_transupbill");
        para.setFormId("bos_list");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        // The filter is a plain "field:values" string, not a serialized QFilter; for the audited
        // label it reads "billstatus:" followed by the two comma-joined status values.
        String filterStr = "billstatus" + ":" + status;
        para.setCustomParam("filter", filterStr);
        this.getView().showForm(para);
    }

    private void goTransdownList(String status) {
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("fca_transdownbill");
        para.setFormId("bos_list");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        String filterStr = "billstatus" + ":" + status;
        para.setCustomParam("filter", filterStr);
        this.getView().showForm(para);
    }

    /**
     * No primary key is set on the parameter; the add-new buttons use it to open a fresh bill of
     * the given form in a new main tab.
     */
    private void showBillEdit(String formId) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getOpenStyle().setTargetKey("_submaintab_");
        this.getView().showForm(showParameter);
    }

    /**
     * Order matters: the defaults must come first, because the status loops add to
     * map.get(controlkey), and a missing key would unbox null and throw. Labels are set last, so
     * they show the finished counts. Each call builds a new map, so sums never carry over between
     * progress ticks.
     */
    private void transUpAndDownValue(){
        Map<String, Integer> map = getTransUpAndDownDefaultValue();
        this.applyTransUpValue(map);
        this.applyTransDownValue(map);
        this.applyTransFerValue(map);
        this.transUpValue(map);
        this.transDownValue(map);
        this.transFerValue(map);
 
        this.setLabelText(map);
    }
    
    /**
     * Every key in the map must be a Label control on this form, or the cast throws; a null count
     * is shown as "0".
     */
    private void setLabelText(Map<String,Integer> countMap){
        if(countMap != null && !countMap.isEmpty()){
            Iterator<Map.Entry<String, Integer>> iterator = countMap.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, Integer> entry = iterator.next();
                String controlKey = entry.getKey();
                Integer num = entry.getValue();
                ((Label)this.getView().getControl(controlKey)).setText(num == null ? "0" : num.toString());
            }
        }
    }
    
    /**
     * Seeds the twelve keys the count methods write to, so a status with no matching bills still
     * shows 0 and the additive branches always find a number to add to.
     */
    private Map<String, Integer> getTransUpAndDownDefaultValue() {
        Map<String,Integer> map = new HashMap<String,Integer>();
        int defaultValue = 0;
        map.put("uprequestnum",defaultValue);
        map.put("downrequestnum",defaultValue);
        map.put("uptempnum",defaultValue);
        map.put("upsubmittednum",defaultValue);
        map.put("upaudittednum",defaultValue);
        map.put("downtempnum",defaultValue);
        map.put("downsubmittednum",defaultValue);
        map.put("downaudittednum",defaultValue);
        
        map.put("transferrequestnum",defaultValue);
        map.put("transfertempnum",defaultValue);
        map.put("transfersubmittednum",defaultValue);
        map.put("transferaudittednum",defaultValue);
        
        return map;
    }
    
    /**
     * Counts submitted transfer applications whose applyorg is the request's current org; this
     * loads the rows and uses their number as the count, unlike the grouped DataSet queries
     * elsewhere.
     */
    private void applyTransFerValue(Map<String, Integer> map) {
        List<QFilter> filters = new ArrayList<QFilter>();
        filters.add(new QFilter("applyorg", "in", Long.valueOf(RequestContext.get().getOrgId())));
        
        String selectFields = "billstatus";
        filters.add(new QFilter("billstatus","=", BillStatusEnum.SUBMIT.getValue()));
        DynamicObjectCollection objects = QueryServiceHelper.query("cas_transferapply", selectFields,
                filters.toArray(new QFilter[0]));
        logger.info("applyTransFerValue()-size:" +objects.size());
        
        // Overwrites the seeded zero directly, so an empty result leaves the label at 0.
        map.put("transferrequestnum",objects.size());
    }
    
    /**
     * Counts audited transfer-up applications whose entries have not yet generated a bill, limited
     * to the parent orgs the user is authorized for on the control-center permission item.
     */
    private void applyTransUpValue(Map<String, Integer> map){
        String appId = this.getView().getFormShowParameter().getAppId();
        List<QFilter> filters = new ArrayList<QFilter>();
        List<Long> authorizedAccountLegalOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId,
                "fca_control_index", "04PGH52CSKRY");
        filters.add(new QFilter("parentorg", "in", authorizedAccountLegalOrgId));
        filters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        filters.add(new QFilter("entrys.isgeneratebill", "!=", "1"));
        String selectFields = "billstatus,entrys.isgeneratebill";
        DataSet applyTransupDataSet = QueryServiceHelper.queryDataSet("applyTransUpValue()","fca_applytransupbill",selectFields
                ,filters.toArray(new QFilter[0]),null);
        try {
            // Grouping by isgeneratebill gives one row per distinct flag value, each with a count
            // column from groupBy().count().
            GroupbyDataSet groupByData = applyTransupDataSet.groupBy(new String[] {"entrys.isgeneratebill"});
            groupByData.count();
            DataSet applyTransupCountDataSet = groupByData.finish();
            Iterator<Row> it = applyTransupCountDataSet.iterator();
            while(it.hasNext()){
                Row row = it.next();
                // The filter already excludes "1", so the rows here carry false and the loop
                // normally writes one group's count; if nothing matches, the seeded 0 stays.
                if(!row.getBoolean("entrys.isgeneratebill")){
                    Integer newCount = row.getInteger("count") == null ? 0 :  row.getInteger("count");
                    map.put("uprequestnum", newCount);
                }
            }
            // The grouped result is closed here, and the source DataSet is closed in finally, so
            // it is released even when grouping or iteration throws.
            applyTransupCountDataSet.close();
        } finally {
            if (applyTransupDataSet != null) {
                applyTransupDataSet.close();
            }
        }
    }
    
    /**
     * Mirrors applyTransUpValue for transfer-down applications, using the transfer-down permission
     * item and writing to downrequestnum.
     */
    private void applyTransDownValue(Map<String, Integer> map){
        String appId = this.getView().getFormShowParameter().getAppId();
        List<QFilter> filters = new ArrayList<QFilter>();
        List<Long> authorizedAccountLegalOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId,
                "fca_control_index", "04PGNGN13ZLV");
        filters.add(new QFilter("parentorg", "in", authorizedAccountLegalOrgId));
        filters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        filters.add(new QFilter("entrys.isgeneratebill", "!=", "1"));
        String selectFields = "billstatus,entrys.isgeneratebill";
        DataSet applyTransdownDataSet = QueryServiceHelper.queryDataSet("applyTransUpValue()","fca_applytransdownbill",selectFields
                ,filters.toArray(new QFilter[0]),null);
        try {
            GroupbyDataSet groupByData = applyTransdownDataSet.groupBy(new String[] {"entrys.isgeneratebill"});
            groupByData.count();
            DataSet applyTransdownCountDataSet = groupByData.finish();
            Iterator<Row> it = applyTransdownCountDataSet.iterator();
            while(it.hasNext()){
                Row row = it.next();
                if(!row.getBoolean("entrys.isgeneratebill")){
                    Integer newCount = row.getInteger("count") == null ? 0 :  row.getInteger("count");
                    map.put("downrequestnum", newCount);
                }
            }
            applyTransdownCountDataSet.close();
        } finally {
            if (applyTransdownDataSet != null) {
                applyTransdownDataSet.close();
            }
        }
    }
    
    /**
     * Counts transfer-up bills per status for the companies the user may see on fca_transupbill,
     * then maps each status to its label key.
     */
    private void transUpValue(Map<String, Integer> map) {
        String appId = this.getView().getFormShowParameter().getAppId();
        List<QFilter> filters = new ArrayList<QFilter>();
        List<Long> authorizedAccountLegalOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId,
                "fca_transupbill", "47156aff000000ac");
        filters.add(new QFilter("company", "in", authorizedAccountLegalOrgId));
        String selectFields = "billstatus";
        DataSet transupDataSet = QueryServiceHelper.queryDataSet("getTransUpAndDownValue()","fca_transupbill",selectFields
                ,filters.toArray(new QFilter[0]),null);
        try {
            GroupbyDataSet groupByData = transupDataSet.groupBy(new String[] {"billstatus"});
            groupByData.count();
            DataSet transupCountDataSet = groupByData.finish();
            Iterator<Row> it = transupCountDataSet.iterator();
            while(it.hasNext()){
                Row row = it.next();
                String status = row.getString("billstatus");
                // Statuses without a label key come back null and are skipped, so they never reach
                // the map.
                String controlkey = this.getTransupControlKeyByStatus(status);
                if(EmptyUtil.isEmpty(controlkey)){
                    continue;
                }
                Integer newCount = row.getInteger("count") == null ? 0 :  row.getInteger("count");
                // audited and paying bills share one counter
                if(BillStatusEnum.AUDIT.getValue().equals(status) || BillStatusEnum.PAYING.getValue().equals(status)){
                    // Worked example: groups AUDIT=2 and PAYING=4 arrive in either order; the
                    // first writes 2+0=2 and the second 4+2=6 into upaudittednum. SAVE and SUBMIT
                    // groups simply overwrite their seeded zero.
                    newCount = newCount + map.get(controlkey);
                }
                map.put(controlkey, newCount);
            }
            transupCountDataSet.close();
        } finally {
            if (transupDataSet != null) {
                transupDataSet.close();
            }
        }
    }
    
    /**
     * Same as transUpValue for fca_transdownbill and the down* label keys; it also returns the map
     * it changed.
     */
    private Map<String, Integer> transDownValue(Map<String, Integer> map) {
        String appId = this.getView().getFormShowParameter().getAppId();
        List<QFilter> filters = new ArrayList<QFilter>();
        List<Long> authorizedAccountLegalOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId,
                "fca_transdownbill", "47156aff000000ac");
        filters.add(new QFilter("company", "in", authorizedAccountLegalOrgId));
        String selectFields = "billstatus";
        DataSet transdownDataSet = QueryServiceHelper.queryDataSet("getTransUpAndDownValue()","fca_transdownbill",selectFields
                ,filters.toArray(new QFilter[0]),null);
        try {
        	GroupbyDataSet groupByData = transdownDataSet.groupBy(new String[] {"billstatus"});
        	groupByData.count();
        	DataSet transdownCountDataSet = groupByData.finish();
            Iterator<Row> itDown = transdownCountDataSet.iterator();
            while(itDown.hasNext()){
                Row row = itDown.next();
                String status = row.getString("billstatus");
                String controlkey = this.getTransdownControlKeyByStatus(status);
                if(EmptyUtil.isEmpty(controlkey)){
                    continue;
                }
                Integer newCount = row.getInteger("count") == null ? 0 :  row.getInteger("count");
                // AUDIT and PAYING both map to downaudittednum, so their group counts are summed
                // onto the seeded value rather than overwriting each other.
                if(BillStatusEnum.AUDIT.getValue().equals(status) || BillStatusEnum.PAYING.getValue().equals(status)){
                    newCount = newCount + map.get(controlkey);
                }
                map.put(controlkey, newCount);
            }
            transdownCountDataSet.close();
        } finally {
            if (transdownDataSet != null) {
                transdownDataSet.close();
            }
        }
        return map;
    }
    
    /**
     * Counts paybills from the current request org whose sourcetype is FCA and whose bill type is
     * in billTypeIds, grouped by status.
     */
    private Map<String, Integer> transFerValue(Map<String, Integer> map) {
        List<QFilter> filters = new ArrayList<QFilter>();
        filters.add(new QFilter("org", "in", Long.valueOf(RequestContext.get().getOrgId())));
        filters.add(new QFilter("sourcetype", "=", "FCA"));
        
        filters.add(new QFilter("billtype", "in", billTypeIds));
        String selectFields = "billstatus";
        
        DataSet transferDataSet = QueryServiceHelper.queryDataSet("getTransUpAndDownValue()", "cas_paybill", selectFields,
                filters.toArray(new QFilter[0]), null);
        
        try {
            GroupbyDataSet groupByData = transferDataSet.groupBy(new String[] { "billstatus" });
            groupByData.count();
            DataSet transferCountDataSet = groupByData.finish();
            
            Iterator<Row> it = transferCountDataSet.iterator();
            while (it.hasNext()) {
                Row row = it.next();
                String status = row.getString("billstatus");
                String controlkey = this.getTransferControlKeyByStatus(status);
                if (EmptyUtil.isEmpty(controlkey)) {
                    continue;
                }
                Integer newCount = row.getInteger("count") == null ? 0 : row.getInteger("count");
                
                logger.info("transFerValue()-count:" +newCount + "status : " + status);
                
                // These five statuses are exactly the ones getTransferControlKeyByStatus maps to a
                // key, so every row that passes the null check adds to its label. Example:
                // AUDIT=1, PAYING=2, BEING=5 give transferaudittednum 0+1+2+5=8.
                if (BillStatusEnum.AUDIT.getValue().equals(status) || BillStatusEnum.PAYING.getValue().equals(status) 
                        || BillStatusEnum.BEING.getValue().equals(status)|| BillStatusEnum.SUBMIT.getValue().equals(status)
                        || BillStatusEnum.SAVE.getValue().equals(status)) {
                    newCount = newCount + map.get(controlkey);
                }
                map.put(controlkey, newCount);
            }
            transferCountDataSet.close();
        } finally {
            if (transferDataSet != null) {
                transferDataSet.close();
            }
        }
        return map;
    }

    /**
     * Returns null for any status other than SAVE, SUBMIT, AUDIT or PAYING, which tells the caller
     * to skip that group; PAYING is folded into the audited label.
     */
    private String getTransupControlKeyByStatus(String status){
        String controlKey = null;
        if(status.equals(BillStatusEnum.SAVE.getValue())){
            controlKey = "uptempnum";
        }else if(status.equals(BillStatusEnum.SUBMIT.getValue())){
            controlKey = "upsubmittednum";
        }else if(status.equals(BillStatusEnum.AUDIT.getValue()) || status.equals(BillStatusEnum.PAYING.getValue())){
            controlKey = "upaudittednum";
        }
        return controlKey;
    }
    
    /**
     * Same mapping as getTransupControlKeyByStatus, but onto the down* label keys.
     */
    private String getTransdownControlKeyByStatus(String status){
        String controlKey = null;
        if(status.equals(BillStatusEnum.SAVE.getValue())){
            controlKey = "downtempnum";
        }else if(status.equals(BillStatusEnum.SUBMIT.getValue())){
            controlKey = "downsubmittednum";
        }else if(status.equals(BillStatusEnum.AUDIT.getValue()) || status.equals(BillStatusEnum.PAYING.getValue())){
            controlKey = "downaudittednum";
        }
        return controlKey;
    }
    
    /**
     * Differs from the up and down mappings in that BEING also goes to the audited label, matching
     * the three statuses the transfer audited click passes.
     */
    private String getTransferControlKeyByStatus(String status){
        String controlKey = null;
        if(status.equals(BillStatusEnum.SAVE.getValue())){
            controlKey = "transfertempnum";
        }else if(status.equals(BillStatusEnum.SUBMIT.getValue())){
            controlKey = "transfersubmittednum";
        }else if(status.equals(BillStatusEnum.AUDIT.getValue()) || status.equals(BillStatusEnum.PAYING.getValue())  
                || BillStatusEnum.BEING.getValue().equals(status)){
            controlKey = "transferaudittednum";
        }
        return controlKey;
    }
    
    @Override
    public void onProgress(ProgressEvent event) {
        this.transUpAndDownValue();
        event.setProgress(10);
    }
}
