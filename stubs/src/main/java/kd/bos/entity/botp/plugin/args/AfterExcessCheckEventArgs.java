// Stand-in for the host platform: the event after a write-back checked for excess amounts.
package kd.bos.entity.botp.plugin.args;

public class AfterExcessCheckEventArgs {
}
