// Stand-in for the host platform: the event after entry rows were deleted.
package kd.bos.entity.datamodel.events;

public class AfterDeleteRowEventArgs {
}
