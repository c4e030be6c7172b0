/*
 * Runs the general-ledger check or uncheck operation on the vouchers generated from a bill, but
 * only when the app parameter cs105 for the bill's company equals "0". Both public entry points
 * reload the bill's company, find its vouchers through ai_daptracker rows and narrow them: check
 * keeps unchecked vouchers with a cash, bank or cash-equivalent account line, and uncheck keeps
 * checked ones. They then pass the ids to operateCheck. operateCheck looks at the other source
 * bills that share those vouchers and, using their billstatus and the operation key, either runs
 * the operation through getOpResult or skips it. The do* wrappers turn a false result into a
 * KDBizException.
 */
package kd.tmc.fca.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 凭证自动复核工具类
 *
 */
public class VoucherCheckHepler {

    /**
     * Value of a voucher's ischeck field that marks it as checked. Check uses it to skip vouchers
     * that are already checked, and uncheck uses it to select only checked ones.
     */
    private static final String VCHECKED = "c";

    
    /**
     * 凭证复核
     * @param info 单据
     * @throws KDBizException 未能自动复核时
     */
    public static void doVoucherCheck(DynamicObject info){
    	// vouCherCheck also returns true when nothing was done (parameter off, no linked vouchers,
    	// none eligible), so the exception is thrown only when operateCheck returns false.
    	boolean result = VoucherCheckHepler.vouCherCheck(info);
    	if(!result)
    		throw new KDBizException(ResManager.loadKDString("未能自动复核凭证，可到凭证查询列表手工复核！", "CasErrorCode_6", "fi-cas-business", new Object[0]));
    }

    /**
     * 凭证反复核
     * @param info 单据
     * @throws KDBizException 未能自动反复核时
     */
    public static void doCancelCoucherCheck(DynamicObject info){
    	boolean result = VoucherCheckHepler.cancelCoucherCheck(info);
    	if(!result)
    		throw new KDBizException(ResManager.loadKDString("未能自动反复核凭证，可到凭证查询列表手工反复核！", "CasErrorCode_6", "fi-cas-business", new Object[0]));
    }
    
    
    /**
     * Returns true without operating when the company is missing, the parameter test fails, no
     * tracker rows exist, or no loaded voucher is both unchecked and cash/bank related. Otherwise
     * it returns operateCheck's result for "vouchercheck".
     */
    public static boolean vouCherCheck(DynamicObject info) {
    	
    	 boolean result = true;
    	 String sourceBillId = info.getString("id");
    	 String sourceBillType = info.getDataEntityType().getName();
    	 // Reloads the bill from storage with just id and company; the passed object supplies only
    	 // its id and entity name.
    	 DynamicObject bill =  BusinessDataServiceHelper.loadSingle(sourceBillId, sourceBillType, "id,company");
    	 DynamicObject org = bill.getDynamicObject("company");
         if (org != null && isBillBookJournal(org.getLong("id"))) {
        	 List<Long> voucherIds = new ArrayList<>();
        	 // Each tracker row links one source bill to one voucher, so a bill with several rows
        	 // adds several ids, and repeats are kept.
        	 QFilter filter   = new QFilter("sourcebillid", "=", Long.valueOf(sourceBillId));
             DynamicObjectCollection vouchersDaps = QueryServiceHelper.query("ai_daptracker", "sourcebillid,voucherid",
            		 new QFilter[]{filter});
             if(vouchersDaps != null && vouchersDaps.size()>0) {
            	 vouchersDaps.forEach(v->voucherIds.add(Long.valueOf(v.getString("voucherid"))));
            	 if(voucherIds.size() > 0) {
            		 // Full voucher objects are loaded because isCashBank walks each voucher's
            		 // entries and their account references.
            		 DynamicObject[] vouchers = BusinessDataServiceHelper.load(voucherIds.toArray(), MetadataServiceHelper.getDataEntityType("gl_voucher"));
            		 if(vouchers != null && vouchers.length > 0) {
            			 // The same list is cleared and refilled with only the ids that pass the
            			 // filter below.
            			 voucherIds.clear();
            			 //只处理未复核且含现金银行类科目的凭证
            			 for(DynamicObject v:vouchers) {
            				 if (VCHECKED.equals(v.getString("ischeck")) || !isCashBank(v))continue; 
            				 voucherIds.add(Long.valueOf(v.getString("id")));
            			 }
            			 if(voucherIds.size() > 0) {
            				
            				 // The type number comes from the first loaded voucher, whether or not
            				 // that voucher passed the filter. operateCheck uses it as the entity
            				 // name when it queries the other source bills.
            				 DynamicObject typeObj = vouchers[0].getDynamicObject("sourcebilltype");
            				 String type = typeObj.getString("number");
            				 result = operateCheck(voucherIds,type,sourceBillId,"vouchercheck");
            			 }
            		
            		 }
            	 }
             }
         
         }
         return result;
    }
    
    
    /**
     * Mirrors vouCherCheck for "voucheruncheck", but the query itself keeps only vouchers whose
     * ischeck equals VCHECKED, and there is no cash/bank test.
     */
    public static boolean cancelCoucherCheck(DynamicObject info) {
    	 boolean result = true;
    	 String sourceBillId = info.getString("id");
    	 String sourceBillType = info.getDataEntityType().getName();
    	 DynamicObject bill =  BusinessDataServiceHelper.loadSingle(sourceBillId, sourceBillType, "id,company");
    	 DynamicObject org = bill.getDynamicObject("company");
         if (org != null && isBillBookJournal(org.getLong("id"))) {
        	 List<Long> voucherIds = new ArrayList<>();
        	 QFilter filter   = new QFilter("sourcebillid", "=", Long.valueOf(sourceBillId));
             DynamicObjectCollection vouchersDaps = QueryServiceHelper.query("ai_daptracker", "sourcebillid,voucherid",
            		 new QFilter[]{filter});
             if(vouchersDaps != null && vouchersDaps.size()>0) {
            	 vouchersDaps.forEach(v->voucherIds.add(Long.valueOf(v.getString("voucherid"))));
            	 if(voucherIds.size() > 0) {
            		 QFilter covFilter   = new QFilter("id", "in", voucherIds);
            		 covFilter.and(new QFilter("ischeck", "=", VCHECKED));
                     DynamicObjectCollection vouchers = QueryServiceHelper.query("gl_voucher", "id,sourcebilltype",
                    		 new QFilter[]{covFilter});
            		 if(vouchers != null && vouchers.size() > 0) {
            			 voucherIds.clear();
            			 vouchers.forEach(v->voucherIds.add(Long.valueOf(v.getString("id"))));
            			 // sourcebilltype is read straight from the flat query row rather than
            			 // from a loaded reference's number field.
            			 String type = vouchers.get(0).getString("sourcebilltype");
            			 result = operateCheck(voucherIds,type,sourceBillId,"voucheruncheck");
            		 }
            	 }
             }
         
         }
         return result;
    }
    
    
    /**
     * result starts false, so a null or empty tracker result makes the caller's do* wrapper throw.
     * A true result means either the operation succeeded or a check was skipped. Example: voucher
     * 10 is linked to bills 1 and 2, and bill 1 is checked while bill 2 has a status other than
     * "D". Then sourceIds is [2], result becomes true, and voucher 10 is left unchanged.
     */
    private static boolean operateCheck(List<Long> voucherIds,String sourceBillType,String sourceBillId,String operKey) {
    	
    	boolean result = false;
         if(voucherIds.size() == 1) {
        	 //判断凭证与单据是否为1对1关系
        	 QFilter filter   = new QFilter("voucherid", "=", voucherIds.get(0));
             DynamicObjectCollection vouchersDaps = QueryServiceHelper.query("ai_daptracker", "sourcebillid,voucherid",
            		 new QFilter[]{filter});
             if(vouchersDaps != null){ 
            	 if(vouchersDaps.size() == 1) {//凭证与单据1对1关系, 直接操作
            		 result = getOpResult(voucherIds, operKey);
            	 }else if(vouchersDaps.size() > 1){//凭证与单据1对多
            		 // For an uncheck the other bills are not read, so result stays false and the
            		 // operation runs below.
            		 if(!"voucheruncheck".equals(operKey)) {//非反复核时检查其他来源单据的状态
                		 List<String> sourceIds = new ArrayList<>();
                		 vouchersDaps.forEach(s -> {
                			 String sId= s.getString("sourcebillid");
                			 if(!StringUtils.equals(sourceBillId, sId))
                				 sourceIds.add(sId);												 
                		 });
                		 if(sourceIds.size() > 0){
        					 QFilter sFilter = new QFilter("id", "in", sourceIds.toArray());
        					 DynamicObjectCollection sourceBills = QueryServiceHelper.query(sourceBillType, "id,billstatus",
        	                		 new QFilter[]{sFilter});
                			 for(DynamicObject sourceBill:sourceBills) {
                				 if(!"D".equals(sourceBill.getString("billstatus"))) {
                					 result = true;
                					 break;
                				 }
                			 }
                		 }
            		 }
            		 if(!result)//反复核或其他单据均为"D"状态时直接操作凭证
            			  result = getOpResult(voucherIds, operKey);
            	 }
             }
         }else {
        	 
        	 // With several vouchers, the other source bills are collected across all of them. The
        	 // operation runs on every voucher in one call when there are none, when all of them are
        	 // "D", or when the operation is an uncheck.
        	 QFilter filter   = new QFilter("voucherid", "in", voucherIds);
             DynamicObjectCollection vouchersDaps = QueryServiceHelper.query("ai_daptracker", "sourcebillid,voucherid",
            		 new QFilter[]{filter});
             if(vouchersDaps != null) { 
            	 List<String> sourceIds = new ArrayList<>();
            	 vouchersDaps.forEach(v->{
            		 if(!sourceBillId.equals(v.getString("sourcebillid")))
    					 sourceIds.add(v.getString("sourcebillid"));
    			 });
            	 // Here sourceIds may hold the same bill id more than once, once per tracker row,
            	 // but the id "in" filter still matches each bill row once.
            	 if(sourceIds.size() > 0 && !"voucheruncheck".equals(operKey)) {//有其他对应单据且非反复核
            		 QFilter sFilter = new QFilter("id", "in", sourceIds.toArray());
                 	 DynamicObjectCollection sourceBills = QueryServiceHelper.query(sourceBillType, "id,billstatus",
                    		 new QFilter[]{sFilter});
        			 // This loop has no break, so every bill is read. A single status other than
        			 // "D" is still enough to skip the operation and return true.
        			 for(DynamicObject sourceBill:sourceBills) {
        				 if(!"D".equals(sourceBill.getString("billstatus"))) {
        					 result = true;
        					
        				 }
        			 }
        			 if(!result) result = getOpResult(voucherIds, operKey);
            	 }else {
            		  result = getOpResult(voucherIds, operKey);
            	 }
             	
             }
         }
         return result;
    }
    
    /**
     * Runs the named operation on all ids in one batch with invokingApp set to "cas". A null
     * OperationResult counts as failure.
     */
    private static boolean getOpResult(List<Long> voucherIds,String operKey) {
		OperateOption oper = OperateOption.create();
		oper.setVariableValue("invokingApp", "cas");
		OperationResult result = TmcOperateServiceHelper.execOperate(operKey, "gl_voucher",
				voucherIds.toArray(), oper);
		if (result != null)
			return result.isSuccess();
		return false;
    }

    /**
     * Returns true at the first entry whose account passes isCashAcct. A voucher with no entries
     * gives false and is skipped by vouCherCheck.
     */
    private static boolean isCashBank(DynamicObject voucher) {
        DynamicObjectCollection ves = voucher.getDynamicObjectCollection("entries");
        boolean isCashBank = false;
        for (DynamicObject ve : ves) {
            DynamicObject accInfo = ve.getDynamicObject("account");
            if (isCashAcct(accInfo)) {
                isCashBank = true;
                break;
            }
        }
        return isCashBank;
    }

    /**
     * A null account counts as non-cash; otherwise any one of the three flags is enough.
     */
    public static boolean isCashAcct(DynamicObject acct) {
        if (acct == null) return false;
        if (acct.getBoolean("iscash") || acct.getBoolean("isbank") || acct.getBoolean("iscashequivalent")) {
            return true;
        }
        return false;
    }
    
    /**
     * 是否账簿记账
     * @param orgId
     * @return
     */
    public static boolean isBillBookJournal(long orgId){
		// The parameter is read per organisation and compared with the string "0"; any other
		// value, null included, gives false.
		Object cs105 = SystemParamServiceHelper.getAppParameter("d2bb1733000000ac","08",orgId, "cs105");
    	if( "0".equals(cs105)) {
    		return true;
    	}
		return false;
	}

}
