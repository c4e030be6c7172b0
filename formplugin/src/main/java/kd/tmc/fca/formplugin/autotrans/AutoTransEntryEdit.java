/*
 * Guards the lookup pickers on a transfer entry row and clears dependent fields when an upstream
 * value changes. The pay currency picker needs a pay organisation first. The payer bank account
 * picker needs both organisation and currency, and lists only normal-status accounts in that
 * currency. The payee bank account picker needs a payee and lists only normal-status accounts. The
 * chain of dependencies is e_payorg, then e_paycurrency, then e_payeraccbank, plus e_payee and
 * e_payeeaccbank.
 */
package kd.tmc.fca.formplugin.autotrans;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AutoTransEntryEdit extends AbstractBasePlugIn {

    /**
     * Each listener is attached once, but its lambda reads the model when the picker opens, so it
     * always sees the row's current values.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        setPayCurrencyListener();
        setPayerAccBankListener();
        setPayeeAccBankListener();
    }

    /**
     * Cancelling the event stops the currency list from opening and leaves the field unchanged.
     */
    private void setPayCurrencyListener() {
        BasedataEdit payCurrencyBillEdit = this.getControl("e_paycurrency");
        IDataModel model = this.getModel();
        payCurrencyBillEdit.addBeforeF7SelectListener(evt -> {
            DynamicObject payOrg=(DynamicObject)model.getValue("e_payorg");
            if (EmptyUtil.isEmpty(payOrg)){
                this.getView().showTipNotification(ResManager.loadKDString("请先填写付款组织","TransBillEdit_22","tmc-fca-formplugin",new Object[0]));
                evt.setCancel(true);
            }
        });
    }

    /**
     * Requires both organisation and currency before opening. The list is then narrowed to
     * accounts whose status is normal and whose currency entries include the chosen currency's
     * primary key.
     */
    private void setPayerAccBankListener() {
        BasedataEdit payerAccBankBillEdit = this.getControl("e_payeraccbank");
        IDataModel model = this.getModel();
        payerAccBankBillEdit.addBeforeF7SelectListener(evt -> {
            DynamicObject payOrg=(DynamicObject)model.getValue("e_payorg");
            DynamicObject payCurrency=(DynamicObject)model.getValue("e_paycurrency");
            if (EmptyUtil.isEmpty(payOrg)||EmptyUtil.isEmpty(payCurrency)){
                this.getView().showTipNotification(ResManager.loadKDString("请先填写付款组织、付款币别","TransBillEdit_23","tmc-fca-formplugin",new Object[0]));
                evt.setCancel(true);
                return;
            }
            ListShowParameter parameter = (ListShowParameter) evt.getFormShowParameter();
            QFilter qFilter = new QFilter("acctstatus","=","normal");
            DynamicObject currency = (DynamicObject)this.getModel().getValue("e_paycurrency");
            // After the guard above, this branch is taken every time the picker opens, so the list
            // always carries the currency condition.
            if(currency != null){
                qFilter.and(new QFilter("currency.fbasedataid.id","in",currency.getPkValue()));
            }
            parameter.getListFilterParameter().setFilter(qFilter);
        });
    }

    /**
     * Unlike the payer side, only the account status is filtered here; no currency or organisation
     * condition is applied.
     */
    private void setPayeeAccBankListener() {
        BasedataEdit payeeAccBankBillEdit = this.getControl("e_payeeaccbank");
        IDataModel model = this.getModel();
        payeeAccBankBillEdit.addBeforeF7SelectListener(evt -> {
            DynamicObject payeeOrg=(DynamicObject)model.getValue("e_payee");
            if (EmptyUtil.isEmpty(payeeOrg)){
                this.getView().showTipNotification(ResManager.loadKDString("请先填写收款组织","TransBillEdit_24","tmc-fca-formplugin",new Object[0]));
                evt.setCancel(true);
                return;
            }
            ListShowParameter parameter = (ListShowParameter) evt.getFormShowParameter();
            QFilter qFilter = new QFilter("acctstatus","=","normal");
            parameter.getListFilterParameter().setFilter(qFilter);
        });
    }

    /**
     * Cascading clear so no selection outlives what it was filtered by. Changing e_payorg empties
     * both the currency and the payer account, because the account list depends on the currency.
     * Changing only the currency empties just the payer account.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // 清空依赖于变更字段的值
        switch (key) {
            case "e_payorg":
                this.getModel().setValue("e_paycurrency", null);
                this.getModel().setValue("e_payeraccbank", null);
                break;
            case "e_paycurrency":
                this.getModel().setValue("e_payeraccbank", null);
                break;
            case "e_payee":
                this.getModel().setValue("e_payeeaccbank", null);
                break;
            default:
                break;
        }
    }

}
