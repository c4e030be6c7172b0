// Stand-in for the host platform: the add-validators event of an operation; the validators the op plug-ins add
// run on the operation's bills.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class AddValidatorsEventArgs {

    private final List<AbstractTmcBizOppValidator> validators = new ArrayList<>();

    public void addValidator(AbstractTmcBizOppValidator validator) {
        validators.add(validator);
    }

    public List<AbstractTmcBizOppValidator> getValidators() {
        return validators;
    }
}
