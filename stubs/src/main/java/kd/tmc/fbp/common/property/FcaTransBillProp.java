// Stand-in for the host platform (fbp): keys of the transfer bill form. The toolbar keys are those the form's
// per-status keep lists name (TransBillEdit), the buttons the form shows or hides by status.
package kd.tmc.fbp.common.property;

public class FcaTransBillProp {

    public static final String[] TBMAIN_AUTH_BUTTONS = {"bar_refresh", "bar_save", "bar_del", "bardiscard", "bar_submit",
            "barcopy", "barcheck", "tblchecksource", "bar_unsubmit", "bar_audit", "bar_unaudit", "barpay", "barpaybei",
            "barpayconfirm", "barchange", "barchangepaytype", "bardiscarddetail", "barpaycancel", "tblcheckbak"};
}
