/*
 * Drives the transfer log view. After binding, it shows the entry grid that fits the log's type.
 * For up and down transfers it also rewrites the detail of each successful row from the current
 * pay status of the bill it generated. Bill-number hyperlinks open the generated bill, with the
 * entity chosen from the log type and operation name, and the button on the autotrans field opens
 * the rule. Closing skips the data-change check.
 */
package kd.tmc.fca.formplugin.autotrans;

import java.util.EventObject;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.ExecstatusEnum;
import kd.tmc.fca.common.enums.FcaOperNameEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;

/**
 * 
 * 自动划拨日志
 */
public class AutoTransLogEdit extends AbstractBasePlugIn implements HyperLinkClickListener {

	/**
	 * Both grids and the autotrans field report to this plugin, so hyperLinkClick and click below
	 * depend on these registrations.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		EntryGrid entryGrid = this.getControl("entry");
		entryGrid.addHyperClickListener(this);

		EntryGrid entry2Grid = this.getControl("entry2");
		entry2Grid.addHyperClickListener(this);

		TextEdit tfield = getView().getControl("autotrans");
		tfield.addButtonClickListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		DynamicObject autoTransLog = this.getModel().getDataEntity();
		String type = autoTransLog.getString("type");
		// TRANSFER logs use entry2; every other type uses entry, and only those continue to the
		// detail rewrite.
		boolean isTransfer = FcaTransTypeEnum.TRANSFER.getValue().equals(type);
		this.getView().setVisible(!isTransfer, "entry");
		this.getView().setVisible(isTransfer, "entry2");
		if(isTransfer) {
			return ;
		}

		DynamicObjectCollection entrys = autoTransLog.getDynamicObjectCollection("entry");
		List<String> bills = entrys.stream().filter( v -> v.getString("status").equals(ExecstatusEnum.SUCCESS.getValue()))
				.map( v -> v.getString("billno"))
				.collect(Collectors.toList());
		// With no successful rows there is nothing to refresh and no query is made.
		if(EmptyUtil.isEmpty(bills)) {
			return ;
		}

		// "transup" maps to fca_transupbill and "transdown" maps to fca_transdownbill; any other
		// type gives an empty entity name.
		String entityName = type.equals("transup") ? "fca_transupbill" : type.equals("transdown") ? "fca_transdownbill" : "";
		// A single batch query fetches every generated bill by number, instead of one query per
		// row.
		DynamicObject[] transBills = TmcDataServiceHelper.load(entityName, "billno,entrys,paystatus,subacct", new QFilter[] { new QFilter("billno","in",bills) });
		int size = entrys.size();
		for(int i = 0; i < size; i++){
			DynamicObject entry = entrys.get(i);
			String billno = entry.getString("billno");
			String status = entry.getString("status");
			// Only successful rows are rewritten; failed rows keep their stored detail.
			if(status.equals(ExecstatusEnum.SUCCESS.getValue())){
				String execDetl = "";
				if(EmptyUtil.isEmpty(transBills)){
					execDetl = ResManager.loadKDString("成功生成划拨单，单据已删除", "AutoTransLogEdit_2",
							"tmc-fca-formplugin", new Object[0]);
				}else{
					DynamicObject transBill = Stream.of(transBills).filter(v -> v.getString("billno").equals(billno)).findFirst().orElse(null);
					if(null == transBill) {
						execDetl = ResManager.loadKDString("成功生成划拨单，单据已删除", "AutoTransLogEdit_2",
								"tmc-fca-formplugin", new Object[0]);
					} else {
						DynamicObjectCollection billEntrys = transBill.getDynamicObjectCollection("entrys");
						// Matches the bill entry whose subacct primary key equals the row's
						// sbankacct, taking the first match. If none matches, execDetl stays ""
						// and the row's detail is cleared.
						Optional<DynamicObject> option = billEntrys.stream().filter(v -> v.getDynamicObject("subacct").getPkValue().equals(entry.getDynamicObject("sbankacct").getPkValue())).findFirst();
						if(option.isPresent()) {
							String payStatus = FcaTransPayStatusEnum.getName(option.get().getString("paystatus"));
							// A pay status with no known name falls back to the stored detail.
							// Otherwise the text becomes "generated, current pay status: <name>".
							execDetl = EmptyUtil.isEmpty(payStatus) ? entry.getString("detail") : String.format(ResManager.loadKDString("成功生成划拨单。当前付款状态：%s", "AutoTransLogEdit_3", "tmc-fca-formplugin", new Object[0]), payStatus);
						}
					}
				}
				getModel().setValue("detail", execDetl, i);
			}
		}

	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// The detail values written in afterBindData change the model, so the data-change check on
		// close is switched off.
		e.setCheckDataChange(false);
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		String key = evt.getFieldName();
		// "billno" comes from the entry grid and "e_billno" from entry2.
		switch (key) {
			case "billno":
			case "e_billno":
				String type = getModel().getDataEntity().getString("type");
				String entityName = null;
				String billNoKey = "billno";
				String entryKey = "entry";
				// Up and down logs read billno from entry. Transfer logs read e_billno from entry2
				// and choose between the transfer apply and the pay bill by operation name.
				if (FcaTransTypeEnum.TRANSUP.getValue().equals(type)) {
					entityName = "fca_transupbill";
				} else if ( FcaTransTypeEnum.TRANSDOWN.getValue().equals(type)) {
					entityName = "fca_transdownbill";
				} else  if ( FcaTransTypeEnum.TRANSFER.getValue().equals(type)) {
					billNoKey = "e_billno";
					entryKey = "entry2";
					String operateName = this.getModel().getDataEntity().getString("opername");
					if(FcaOperNameEnum.SAVE_TRANSFER_APPLY.getValue().equals(operateName)
							|| FcaOperNameEnum.SUBMIT_TRANSFER_APPLY.getValue().equals(operateName)){
						entityName = "cas_transferapply";
					} else if(FcaOperNameEnum.SAVE_TRANSFER.getValue().equals(operateName)
							|| FcaOperNameEnum.SAVE_TRANSFER_SUBMIT_BEI.getValue().equals(operateName)
					){
						entityName = "cas_paybill_spanmainpart";
					}
				}
				// An unmatched type or operation leaves entityName null, and the click does
				// nothing.
				if(EmptyUtil.isNoEmpty(entityName)){
					int rowIndex = evt.getRowIndex();
					DynamicObject entryRow = getModel().getEntryRowEntity(entryKey, rowIndex);
					// Only the id is loaded by bill number; a missing bill shows a "bill deleted"
					// tip instead of opening a form.
					DynamicObject transBill = TmcDataServiceHelper.loadSingle(entityName, "id", new QFilter[] {new QFilter("billno", "=", entryRow.getString(billNoKey)) });
					if(EmptyUtil.isEmpty(transBill)) {
						this.getView().showTipNotification(ResManager.loadKDString("单据已删除", "AutoTransLogEdit_1", "tmc-fca-formplugin", new Object[0]), Integer.valueOf(2000));
						return;
					}
					showForm(entityName, transBill);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the button on the autotrans field: it finds the rule by the stored number and opens
	 * it, or shows a tip when no rule has that number.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String keyName = control.getKey();
		if("autotrans".equals(keyName)) {
			String number = this.getModel().getDataEntity().getString("autotrans");
			DynamicObject autotrans = TmcDataServiceHelper.loadSingle("fca_autotrans", "id,number", new QFilter[] { new QFilter("number", "=", number) });
			if(EmptyUtil.isEmpty(autotrans)) {
				this.getView().showTipNotification(ResManager.loadKDString("单据已删除", "AutoTransLogEdit_1", "tmc-fca-formplugin", new Object[0]), Integer.valueOf(2000));
				return;
			}
			showForm("fca_autotrans", autotrans);
		}
	}

    /**
     * Opens the bill by primary key in EDIT status in a new main tab.
     */
    private void showForm(String entityName, DynamicObject targetObj) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setStatus(OperationStatus.EDIT);
		parameter.setFormId(entityName);
		parameter.setPkId(targetObj.getPkValue());
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(parameter);
	}
	
}
