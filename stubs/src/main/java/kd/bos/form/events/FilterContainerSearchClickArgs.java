// Stand-in for the host platform: the search button of a list's filter was clicked.
package kd.bos.form.events;

public class FilterContainerSearchClickArgs {
}
