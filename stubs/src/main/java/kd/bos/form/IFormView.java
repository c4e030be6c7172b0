// Stand-in for the host platform: an open form as the plug-ins see it. Declaration-only until forms are stood in.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    String getPageId();

    IFormView getMainView();

    IFormView getParentView();

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);

    void openUrl(String url);

    void showTipNotification(String msg);

    void showPictureView(String[] urls, int index);
}
