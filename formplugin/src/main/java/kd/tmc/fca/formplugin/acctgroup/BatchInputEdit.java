/*
 * Drives a batch-input dialog in which the user picks one target field in the batchfield combo and
 * enters one value for it. The combo's options depend on which entry or tab the dialog was opened
 * from. Choosing an option shows only the matching content input and clears the other two. The F7
 * lookups for those inputs are filtered by currency or by transfer type. After a successful
 * confirm, the filled field key, its value and whichchoose are returned to the opening form.
 */
package kd.tmc.fca.formplugin.acctgroup;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaBatchInputFieldEnum;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;

/**
 * @description: 批量录入edit页面
 */
public class BatchInputEdit extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        FormShowParameter showPara = this.getView().getFormShowParameter();
        // currPkValue is passed in by the opening form, and the strategy F7 lists only strategies
        // with that currency.
        Object currPkValue = showPara.getCustomParam("currPkValue");
        // The auto-up and auto-down F7s list only enabled transfer types of the matching
        // direction. The filters are built once here, and the same objects are returned on every
        // lookup.
        QFilter autoTransUpFilter = new QFilter("type", "=", FcaTransTypeEnum.TRANSUP.getValue())
                .and("enable", "=", BaseEnableEnum.ENABLE.getValue());
        QFilter autoTransDownFilter = new QFilter("type", "=", FcaTransTypeEnum.TRANSDOWN.getValue())
                .and("enable", "=", BaseEnableEnum.ENABLE.getValue());
        TmcViewInputHelper.addF7Filter(this.getView(), "batchcontent_strategy", evt -> new QFilter("currency", "=", currPkValue));
        TmcViewInputHelper.addF7Filter(this.getView(), "batchcontent_autoup", evt -> {
            return autoTransUpFilter;
        });
        TmcViewInputHelper.addF7Filter(this.getView(), "batchcontent_autodown", evt -> {
            return autoTransDownFilter;
        });

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setBatchFieldVisible();
        Object batchfield = this.getModel().getValue("batchfield");
        // Applies the visibility rules for the batchfield value the form was bound with, because
        // propertyChanged only reacts to later edits.
        setEnableBaseField(batchfield);
    }

    private void setBatchFieldVisible() {
        //根据入口将不需要展示的字段隐藏
        FormShowParameter showPara = this.getView().getFormShowParameter();
        // CHOOSE_WHICHENTRY decides which options the batchfield combo offers; for any other value
        // the combo keeps its designed items.
        Object whichentry = showPara.getCustomParam("CHOOSE_WHICHENTRY");
        List<ComboItem> comboItems = new ArrayList<>();
        ComboEdit batchfield = this.getControl("batchfield");
        ComboItem transStrategyItem = new ComboItem();
        transStrategyItem.setCaption(new LocaleString(FcaBatchInputFieldEnum.TRANSTRATEGY.getName()));
        transStrategyItem.setValue(FcaBatchInputFieldEnum.TRANSTRATEGY.getValue());
        ComboItem autoTransUpItem = new ComboItem();
        autoTransUpItem.setCaption(new LocaleString(FcaBatchInputFieldEnum.AUTOTRANSUP.getName()));
        autoTransUpItem.setValue(FcaBatchInputFieldEnum.AUTOTRANSUP.getValue());
        ComboItem autoTransDownItem = new ComboItem();
        autoTransDownItem.setCaption(new LocaleString(FcaBatchInputFieldEnum.AUTOTRANSDOWN.getName()));
        autoTransDownItem.setValue(FcaBatchInputFieldEnum.AUTOTRANSDOWN.getValue());
        if ("filldoorentry".equals(whichentry)) {
            comboItems.add(transStrategyItem);
            comboItems.add(autoTransUpItem);
            comboItems.add(autoTransDownItem);
            batchfield.setComboItems(comboItems);
        }
        // The income tab offers strategy and auto transfer-up only, and the expense tab checked
        // next offers strategy and auto transfer-down.
        if ("incometabap".equals(whichentry)) {
            comboItems.add(transStrategyItem);
            comboItems.add(autoTransUpItem);
            batchfield.setComboItems(comboItems);
        }
        if ("expendtabap".equals(whichentry)) {
            comboItems.add(transStrategyItem);
            comboItems.add(autoTransDownItem);
            batchfield.setComboItems(comboItems);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change in the set is read.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        if (newValue == oldValue) {
            return;
        }
        switch (fieldKey) {
            case "batchfield":
                setEnableBaseField(newValue);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps one content field visible for the chosen batch field and empties the other two, so
     * afterDoOperation finds at most one filled value. A value matching none of the three options
     * leaves visibility and values unchanged.
     */
    private void setEnableBaseField(Object newValue) {
        if (FcaBatchInputFieldEnum.TRANSTRATEGY.getValue().equals(newValue)) {
            this.getView().setVisible(true, "batchcontent_strategy");
            // 清空其他文本字段
            this.getModel().setValue("batchcontent_autoup", null);
            this.getModel().setValue("batchcontent_autodown", null);
            this.getView().setVisible(false, "batchcontent_autoup", "batchcontent_autodown");
        }
        if (FcaBatchInputFieldEnum.AUTOTRANSUP.getValue().equals(newValue)) {
            this.getView().setVisible(true, "batchcontent_autoup");
            // 清空其他文本字段
            this.getModel().setValue("batchcontent_strategy", null);
            this.getModel().setValue("batchcontent_autodown", null);
            this.getView().setVisible(false, "batchcontent_strategy", "batchcontent_autodown");
        }
        if (FcaBatchInputFieldEnum.AUTOTRANSDOWN.getValue().equals(newValue)) {
            this.getView().setVisible(true, "batchcontent_autodown");
            // 清空其他文本字段
            this.getModel().setValue("batchcontent_autoup", null);
            this.getModel().setValue("batchcontent_strategy", null);
            this.getView().setVisible(false, "batchcontent_autoup", "batchcontent_strategy");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        // Runs only after a successful btnok operation; failed or other operations return nothing
        // to the parent.
        if ("btnok".equals(operateKey) && opResult.isSuccess()) {
            IDataModel model = this.getModel();
            Map<String, Object> returnData = new HashMap<>();
            //哪个批量内容赋值将批量内容赋值给该字段
            Object returnBatchContent = null;
            String returnbatchfield = null;
            Object batchcontent_strategy = model.getValue("batchcontent_strategy");
            Object batchcontent_autoup = model.getValue("batchcontent_autoup");
            Object batchcontent_autodown = model.getValue("batchcontent_autodown");
            // The checks run in the order strategy, auto-up, auto-down, and a later non-empty
            // value overrides an earlier one. When all three are empty, both returned values stay
            // null.
            if (EmptyUtil.isNoEmpty(batchcontent_strategy)) {
                returnBatchContent = batchcontent_strategy;
                returnbatchfield = "batchcontent_strategy";
            }
            if (EmptyUtil.isNoEmpty(batchcontent_autoup)) {
                returnBatchContent = batchcontent_autoup;
                returnbatchfield = "batchcontent_autoup";
            }
            if (EmptyUtil.isNoEmpty(batchcontent_autodown)) {
                returnBatchContent = batchcontent_autodown;
                returnbatchfield = "batchcontent_autodown";
            }
            // The parent receives the key of the filled field, its value, and the whichchoose
            // value from this dialog.
            returnData.put("returnbatchfield", returnbatchfield);
            returnData.put("returnBatchContent", returnBatchContent);
            returnData.put("whichchoose", model.getValue("whichchoose"));
            this.getView().returnDataToParent(returnData);
        }
    }

}
