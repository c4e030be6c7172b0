package kd.tmc.fca.business.opservice.transbill;

import java.util.List;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 描述：交易明细撤销提交，与提交相同，有源单的单据重新保存
 */
public class TransBillUnSubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("sourcebillid");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        DynamicObject[] waitSaveObj = Stream.of(dataEntities).filter(v -> v.getLong("sourcebillid") != 0)
                .toArray(DynamicObject[]::new);
        if (waitSaveObj.length > 0) {
            OperationServiceHelper.executeOperate("save", waitSaveObj[0].getDynamicObjectType().getName(),
                    waitSaveObj, OperateOption.create());
        }
    }
}
