// Stand-in for the host platform: the event where a write-back plug-in names the fields it needs.
package kd.bos.entity.botp.plugin.args;

public class PreparePropertysEventArgs {
}
