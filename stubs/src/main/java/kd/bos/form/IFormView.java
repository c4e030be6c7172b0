// Stand-in for the host platform: an open form as the plug-ins see it (kd.bos.standin.FormView).
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {

    IDataModel getModel();

    <T> T getControl(String key);

    String getPageId();

    IFormView getMainView();

    IFormView getParentView();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);

    void openUrl(String url);

    void close();

    void returnDataToParent(Object data);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void setEnable(Boolean value, String... keys);

    void setEnable(Boolean value, int row, String... keys);

    void setVisible(Boolean value, String... keys);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showSuccessNotification(String msg, int duration);

    void showTipNotification(String msg);

    void showTipNotification(String msg, int duration);

    void showPictureView(String[] urls, int index);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);
}
