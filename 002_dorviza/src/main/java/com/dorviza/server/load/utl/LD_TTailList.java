package com.dorviza.server.load.utl;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A JList that uses a LD_TTailListModel as model. Every time the model changes,
 * the tail line is made visible.
 */
class LD_TTailList extends JList
{
  /**
   * With aSetwideview, a prototype of 600 'M' characters fixes every cell's width. Long lines then
   * scroll horizontally, and cells are not measured one by one.
   */
  LD_TTailList(final ListModel m, boolean aSetwideview)
  {
  		super( m );
      m.addListDataListener( new LDL1() );
      if (aSetwideview)
      {
	     	{
		        StringBuffer sb = new StringBuffer(602);
		        for ( int i = 0; i < 600; i++)
		           sb.append("M");
		        setPrototypeCellValue( sb.toString() );
	    	}
      }
  }

  /**
   * One instance is both the listener and the task posted to the event thread. Every model change
   * schedules a scroll to the last line.
   */
  final class LDL1 implements ListDataListener, Runnable
  {
      public void contentsChanged(ListDataEvent e)
        {ToLastLine(); }
      public void intervalAdded(ListDataEvent e)
        {ToLastLine(); }
      public void intervalRemoved(ListDataEvent e)
        {ToLastLine(); }
      private void ToLastLine()
      {
      		/** Delay showing last line until event and
          	rendering has completed
	       */
          SwingUtilities.invokeLater( this );
      }
      public void run()
      {
      		/* the model may have changed before this runs; failures are ignored */
          try
      		{
	          int i = getModel().getSize();
	          if ( i > 0 )
	             ensureIndexIsVisible( i - 1 );
          }
          catch(Throwable t)
          {
			}
      }
  }

}
