/*
 * Signals that all row data changed, and carries mapping from each old view row to its new index,
 * or -1.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class BV_TableModelEvent extends TableModelEvent
{

  public int[] mapping;

  public BV_TableModelEvent(TableModel source, int[] mapping)
  {
    super(source);
    this.mapping = mapping;
  }

}
