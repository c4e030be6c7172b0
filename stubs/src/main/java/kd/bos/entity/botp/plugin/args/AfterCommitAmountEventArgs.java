// Stand-in for the host platform: the event after a write-back committed amounts, with the rule used.
package kd.bos.entity.botp.plugin.args;

public class AfterCommitAmountEventArgs {

    private final Rule rule;

    public AfterCommitAmountEventArgs(String ruleId) {
        this.rule = new Rule(ruleId);
    }

    public Rule getRule() {
        return rule;
    }

    public static class Rule {

        private final String id;

        Rule(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
