/*
 * Finds and opens the electronic bank receipts linked to a business bill. A bill is taken from the
 * selected list row or the open form. Its receipts are matched by receipt numbers from transaction
 * details that are its botp source bills. If there are none, they are matched by the bill's own
 * bank check flag values. Matching receipts are shown either from their uploaded file or as a PDF
 * printed with a bank-specific template, in a preview tab on the parent view or as a direct URL.
 */
package kd.tmc.fca.business.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.UrlServiceForEreceipt;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.url.UrlService;

/**
 * 联查银企直联回单
 */
public class ViewReceiptService {

    private static Log logger = LogFactory.getLog(ViewReceiptService.class);
    /**
     * Entity key of the electronic receipt; every receipt load here and the PDF print use it.
     */
    private static final String ENTITY_RECEIPT="bei_elecreceipt";
    /**
     * 电子回单联查
     * @param view
     * @param bankcheckflag
     */
    public static void viewReceipt(IFormView view, String bankcheckflag){

        // An entity name and primary key are resolved first, from either a list or a form, so both
        // entry points share the same lookup below.
        String entityName=null;
        Object billId=null;
        if(view instanceof IListView) {
            IListView listView = (IListView) view;
            BillList billList = (BillList) listView.getControl("billlistap");
            Object[] selectedRowPks = billList.getSelectedRows().getPrimaryKeyValues();
            entityName = billList.getEntityId();
            // Only the first selected row is used; with no selection billId stays null and the tip
            // below is shown.
            if(selectedRowPks.length>0){
                billId=selectedRowPks[0];
            }
        } else {
            DynamicObject entityBill = view.getModel().getDataEntity(true);
            entityName = entityBill.getDataEntityType().getName();
            billId=view.getModel().getDataEntity().getPkValue();
        }

        // A Long key of 0 is treated like no key, which covers a form whose bill has never been
        // saved.
        if(billId == null || (billId instanceof Long && Long.compare((Long)billId, 0L) == 0)){
            view.showTipNotification(ResManager.loadKDString("暂无对应的电子回单记录！", "ViewReceiptService_0", "tmc-fca-business", new Object[0]));
            return;
        }
        ViewReceiptService viewService = new ViewReceiptService();
        viewService.viewReceipt(view, entityName,  billId, bankcheckflag);
    }

    /**
     * 根据回单id打开电子回单
     * @param view
     * @param pks
     */
    public void openReceiptById(IFormView view, Object[] pks) {
        // Unlike viewReceipt, an empty result here returns silently with no tip to the user.
        DynamicObject[] receipts = BusinessDataServiceHelper.load(ENTITY_RECEIPT,
                "id,bank,fileflag,filepath,bustype,bankcheckflag,fileserverurl,tcpurl,uploadfilename,username,password",
                new QFilter[]{new QFilter("id", "in", pks)});
        if (receipts == null || receipts.length == 0){
            return;
        } else {
            showReceipt(view,receipts);
        }

    }

    /**
     * 单据联查支付回单
     * @param view
     * @param entityName
     * @param billId
     * @param bankcheckflag
     */
    public void viewReceipt(IFormView view, String entityName, Object billId, String bankcheckflag) {
        // The flag path is also passed to loadSingle as its property list, which asks for the
        // field it names on the bill.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, entityName,
                bankcheckflag);
        if(bill == null) return;
        List<String> receiptNoByDetails = this.getReceiptNoByDetails(bill,entityName);
        // Receipts with a null or single-space file server URL are excluded from both matching
        // paths.
        QFilter receiptQFilter = QFilter.isNotNull("fileserverurl").and("fileserverurl","!="," ");
        if(receiptNoByDetails.size()>0){
            receiptQFilter.and("receiptno", "in", receiptNoByDetails);
        } else {
            // A dotted flag path such as "entries.flag" names an entry collection and a field in
            // it; without a dot the whole string is a header field.
            String[] entryAndFlag = bankcheckflag.split("\\.");
            List<String> bankcheckflagList = null;
            if(entryAndFlag != null && entryAndFlag.length > 1){
                DynamicObjectCollection entries = bill.getDynamicObjectCollection(entryAndFlag[0]);
                // Blank entry values are skipped and duplicates removed, so two rows with the same
                // flag give one filter value.
                bankcheckflagList = entries.stream().filter(o -> isNotEmpty(o.getString(entryAndFlag[1]))).map(o-> o.getString(entryAndFlag[1])).distinct().collect(Collectors.toList());
            } else {
                bankcheckflagList = Collections.singletonList(bill.getString(bankcheckflag));
            }
            // The last path segment is the receipt field compared, so both the header and entry
            // cases filter on the same-named receipt field.
            receiptQFilter.and(entryAndFlag[entryAndFlag.length - 1], "in", bankcheckflagList);
        }
        DynamicObject[] receipts = BusinessDataServiceHelper.load(ENTITY_RECEIPT,
                "id,bank,fileflag,filepath,bustype,bankcheckflag,receiptno,fileserverurl,tcpurl,uploadfilename,username,password",
                receiptQFilter.toArray());
        if(receipts != null && receipts.length > 0){
            showReceipt(view, receipts);
        } else {
            view.showTipNotification(ResManager.loadKDString("暂无对应的电子回单记录！", "ViewReceiptService_0", "tmc-fca-business", new Object[0]));
        }
    }

    /**
     * Source bills of four transaction entity types are collected and merged into one id set; any
     * type with no link adds nothing.
     */
    private Set<Long> getBotpTransDetails(Long pkId, String entityId) {
        //获取交易明细列表
        Set<Long> oldRecsrcBill = this.getSrcBillByDestBill(pkId,entityId,"bei_intelrec");
        Set<Long> oldPaysrcBill = this.getSrcBillByDestBill(pkId,entityId,"bei_intelpay");
        Set<Long> newsrcBill = this.getSrcBillByDestBill(pkId,entityId,"bei_transdetail");
        Set<Long> handsrcBill = this.getSrcBillByDestBill(pkId,entityId,"bei_transdetail_cas");
        return this.mergerSet(oldPaysrcBill,oldRecsrcBill,newsrcBill,handsrcBill);
    }

    /**
     * 判断对象是否非空
     * @param o
     * @return
     */
    private boolean isNotEmpty(Object o) {
        return !this.isEmpty(o);
    }

    /**
     * A null value fails every instanceof test and falls through to the last branch, so null
     * counts as empty for all types.
     */
    private boolean isEmpty(Object o) {
        if(o instanceof String) {
            return o == null || o.toString().trim().length() == 0;
        } else if(o instanceof Long) {
            return o == null || ((Long)o).longValue() == 0L;
        } else {
            // Any other type, such as a Set, is empty only when null; an empty set still counts as
            // not empty, which is harmless for addAll.
            return o instanceof BigDecimal ? o == null || ((BigDecimal)o).compareTo(BigDecimal.ZERO) == 0 : o == null;
        }

    }

    private Set<Long> mergerSet(Set<Long> oldPaysrcBill, Set<Long> oldRecsrcBill, Set<Long> newsrcBill,
                                Set<Long> handsrcBill){
        // The result is never null, so callers can check size directly.
        Set<Long> set = new HashSet<>(10);
        if (isNotEmpty(oldPaysrcBill)) {
            set.addAll(oldPaysrcBill);
        }
        if (isNotEmpty(oldRecsrcBill)) {
            set.addAll(oldRecsrcBill);
        }
        if (isNotEmpty(newsrcBill)) {
            set.addAll(newsrcBill);
        }
        if (isNotEmpty(handsrcBill)) {
            set.addAll(handsrcBill);
        }
        return set;
    }

    private Set<Long> getSrcBillByDestBill(Long destBillId, String destEntityKey,String srcEntityKey){
        //获取交易明细列表
        Map<String , HashSet<Long> > srcBills = BFTrackerServiceHelper.findSourceBills(destEntityKey,new Long[]{destBillId});
        // get returns null when the bill has no sources of that type; mergerSet skips those null
        // sets.
        return srcBills!=null?srcBills.get(srcEntityKey):null;
    }

    private List<String> getReceiptNoByDetails(DynamicObject bizBill,String entityId){
        List<String> receiptNos =new ArrayList<>(10);
        if(bizBill != null) {
            Set<Long> detailIds = this.getBotpTransDetails((Long)bizBill.getPkValue(), entityId);
            if(detailIds.size()<1){
                return receiptNos;
            }
            // Only the receipt number column is fetched; blank numbers are dropped and duplicates
            // are kept, which does not change the IN filter.
            DynamicObjectCollection details = QueryServiceHelper.query("bei_transdetail", "receiptno", new QFilter("id", "in", detailIds).toArray());
            receiptNos = details.stream().filter(detail -> isNotEmpty(detail.getString("receiptno")))
                    .map(detail -> detail.getString("receiptno")).collect(Collectors.toList());
        }
        return receiptNos;
    }

    /**
     * 获取套打格式
     * @param receipt
     * @return
     */
    private String getTemplateForm(DynamicObject receipt) {
        String templateFormId = null;
        DynamicObject bank = receipt.getDynamicObject("bank");
        // A receipt without a bank has no template, and showReceipt reports that case to the user.
        if(bank == null) return templateFormId;
        QFilter filter = new QFilter("finorg", "=", bank.getPkValue());
        DynamicObject parentBank = bank.getDynamicObject("parent");
        // Templates set on the bank's parent are matched too, so a branch can use its head bank's
        // template.
        if(parentBank != null){
            filter.or("finorg", "=", parentBank.getPkValue());
        }
        DynamicObject[] settemps = BusinessDataServiceHelper.load("cas_settemp",
                "id,finorg,template,isdefault,remark",
                filter.toArray());
        // One match is used as is; with several, a template whose remark equals the receipt's
        // business type wins, then the first one flagged default. For example, with three
        // templates, none remarked with the bustype and the second default, the second is chosen;
        // with none default the result stays null.
        if(settemps.length == 1){
            templateFormId = settemps[0].getString("template.number");
        } else if (settemps.length > 1) {
            String bustype = receipt.getString("bustype");
            if(StringUtils.isNotBlank(bustype)){
                Optional<DynamicObject> settemp = Arrays.stream(settemps).filter(o -> bustype.equals(o.getString("remark"))).findFirst();
                if(settemp.isPresent()){
                    templateFormId = settemp.get().getString("template.number");
                }
            }
            if(templateFormId == null){
                Optional<DynamicObject> settemp = Arrays.stream(settemps).filter(o -> o.getBoolean("isdefault")).findFirst();
                if(settemp.isPresent()){
                    templateFormId = settemp.get().getString("template.number");
                }
            }
        }
        return templateFormId;
    }

    private FormShowParameter buildParameter(String pdfUrl) {
        FormShowParameter para = new FormShowParameter();
        // Opens the print preview form in a new main tab, with the file URL passed as its src
        // parameter.
        para.setFormId("bos_printpreview");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.setCustomParam("src", pdfUrl);
        return para;
    }

    private void showReceipt(IFormView view, DynamicObject[] receipts) {
        String pdfUrl=null;
        // Primary keys of all receipts are taken here; only the print branch uses them, printing
        // every receipt in one PDF.
        Object[] pks = Arrays.stream(receipts).map(o->o.getPkValue()).toArray();
        // Only the first receipt's file flag and file fields decide the display, so in the file
        // branch just that one receipt is shown.
        if(receipts[0].getBoolean("fileflag")) { //上传文件获取成功标志
            DynamicObject receipt = receipts[0];
            // The file URL is built from process-wide system properties, so setting them and
            // building the URL are one step that no other call can interleave.
            synchronized (ViewReceiptService.class) {
                //设置文件服务器路径
                logger.info("设置tcpUrl-------"+ receipt.getString("tcpurl"));
                System.setProperty("ereceipt.tcpUrl",receipt.getString("tcpurl"));
                logger.info("设置fileserverurl-------"+ receipt.getString("fileserverurl"));
                System.setProperty("ereceipt.url",receipt.getString("fileserverurl"));
                logger.info("设置username-------"+ receipt.getString("username"));
                System.setProperty("ereceipt.authuser",receipt.getString("username"));
                logger.info("设置password-------");
                System.setProperty("ereceipt.authpass",receipt.getString("password"));

                String uploadfilename = receipt.getString("uploadfilename");
                logger.info( "文件类型回单uploadfilename字段的值：" + uploadfilename);
                //PDF文件类型
                String checkFileName = uploadfilename.toLowerCase(Locale.ENGLISH);
                if(checkFileName.endsWith(".pdf")){

                    logger.info("PDF文件类型-------" );
                    pdfUrl = UrlServiceForEreceipt.getEreceiptFullUrl(uploadfilename);
                    logger.info("PDF文件类型回单生成的url：" + pdfUrl);
                    openForm(view, pdfUrl);
                }else {
                    logger.info("其他文件类型-------" );
                    // Files that are not PDF get an image URL and are shown both in the picture
                    // viewer and in the preview form.
                    pdfUrl = UrlService.getImageFullUrl(uploadfilename);
                    logger.info("其他文件类型回单生成的url：" + pdfUrl);
                    logger.info("先通过showPictureView打开-------" );
                    String[] urls = {pdfUrl};
                    view.showPictureView(urls,1);
                    logger.info("再通过showForm打开-------" );
                    openForm(view, pdfUrl);
                }
            }

        } else {
            //套打
            String templateFormId = getTemplateForm(receipts[0]);
            if(templateFormId == null){
                view.showTipNotification(ResManager.loadKDString("关联的电子回单暂无指定的套打模板！",
                        "ViewReceiptService_1", "tmc-fca-business", new Object[0]));
            } else {
                // The PDF is created for every key gathered above, not just the first receipt.
                pdfUrl = PrintServiceHelper.createPdfUrl(view.getPageId(), ENTITY_RECEIPT, templateFormId, pks);
                openForm(view, pdfUrl);
            }
        }

    }

    private void openForm(IFormView view, String pdfUrl) {
        // Without a main view there is no tab to open the preview in, so the URL is opened
        // directly.
        IFormView mainView = view.getMainView();
        if (mainView == null) {
            view.openUrl(pdfUrl);
        } else {
            FormShowParameter parm = buildParameter(pdfUrl);
            parm.setCaption(ResManager.loadKDString("联查回单", "ViewReceiptService_2", "tmc-fca-business", new Object[0]));
            // The preview is shown from the parent view, and that parent's pending action is then
            // sent through the current view so it reaches the client in this request.
            view.getParentView().showForm(parm);
            view.sendFormAction(view.getParentView());
        }
    }
}
