// Stand-in for the host platform: listener for clicks on bill list rows.
package kd.bos.list.events;

public interface ListRowClickListener {

    default void listRowClick(ListRowClickEvent evt) {
    }
}
