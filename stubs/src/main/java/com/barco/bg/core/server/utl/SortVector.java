// Stand-in for the platform's sortable vector (SortVector): a Vector that sorts itself with its comparator.
package com.barco.bg.core.server.utl;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SortVector extends Vector
{
  private final Comparator iComparator;

  public SortVector(Comparator pComparator, int pCapacity)
  {
    super(Math.max(1, pCapacity));
    iComparator = pComparator;
  }

  public synchronized void Sort()
  {
    Collections.sort(this, iComparator);
  }
}
