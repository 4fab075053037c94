/*
 * Builds sort comparators for job-model entities, picked by an entity name string in
 * getComparator. Each inner comparator casts both arguments to its entity type and forwards them
 * to a static compare overload. Each overload puts nulls first when ascending and last when
 * descending, and treats two entities with equal ids as equal. Otherwise it ranks by that entity's
 * own keys, sometimes by delegating to the overload for a parent entity. The ascending flag and
 * case flag set at construction are passed down through each nested call, and strings and file
 * URLs are compared through shared helpers.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Comparator;
import java.util.Hashtable;

import org.jboss.logging.Logger;

public class EntityComparatorLib
{
	/**
	 * Common base holding the sort direction and case flag for the entity comparators. The params
	 * table is kept as given; only its CaseSensitive entry is read here.
	 */
	private static abstract class EntityComparator implements Comparator
	{
		public EntityComparator(boolean pAsc, Hashtable pParams)
		{
			iParams = pParams;
			iAsc = pAsc;
			// A CaseSensitive entry must hold a Boolean, or the cast throws ClassCastException. A
			// null table or an absent key leaves comparison case-sensitive.
			iCaseSensitive = iParams != null && iParams.containsKey("CaseSensitive") ? ((Boolean)iParams.get("CaseSensitive")).booleanValue() : true;
		}
		public boolean isAscendant()
		{
			return iAsc;
		}
		
		public boolean isCaseSensitive()
		{
			return iCaseSensitive;
		}
		
		public Hashtable getParams()
		{
			return iParams;
		}
		
		private boolean iAsc = true;
		private boolean iCaseSensitive = true;
		private Hashtable iParams = null;
	}
	
	/**
	 * Orders IncomingFile objects by the file name in their file-proxy URL. Both arguments must be
	 * IncomingFile or null, or the cast throws ClassCastException.
	 */
	private static class IncomingFileComparator extends EntityComparator
	{
		public IncomingFileComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{
			return EntityComparatorLib.compare(isAscendant(),(IncomingFile)pArg0,(IncomingFile)pArg1,isCaseSensitive());
		}
	};
	
	/**
	 * Orders layers by their incoming file and then by name; the case flag applies at both levels.
	 */
	private static class LayerComparator extends EntityComparator
	{
		public LayerComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{		
			return EntityComparatorLib.compare(isAscendant(),(Layer)pArg0,(Layer)pArg1,isCaseSensitive());
		}
	};

	private static class PageComparator extends EntityComparator
	{
		public PageComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{
			return EntityComparatorLib.compare(isAscendant(),(Page)pArg0,(Page)pArg1,isCaseSensitive());
		}
	};

	private static class NormalizedFileComparator extends EntityComparator
	{
		public NormalizedFileComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{		
			return EntityComparatorLib.compare(isAscendant(),(NormalizedFile)pArg0,(NormalizedFile)pArg1,isCaseSensitive());
		}
	};

	private static class ProofSetComparator extends EntityComparator
	{
		public ProofSetComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{
			return EntityComparatorLib.compare(isAscendant(),(ProofSet)pArg0,(ProofSet)pArg1,isCaseSensitive());
		}
	};
	
	private static class ProofFileSetComparator extends EntityComparator
	{
		public ProofFileSetComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{
			return EntityComparatorLib.compare(isAscendant(),(ProofFileSet)pArg0,(ProofFileSet)pArg1,isCaseSensitive());
		}
	};
	
	private static class PageSlotComparator extends EntityComparator
	{
		public PageSlotComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{		
			return EntityComparatorLib.compare(isAscendant(),(PageSlot)pArg0,(PageSlot)pArg1,isCaseSensitive());
		}
	};

	/**
	 * This and the comparators below rank by integer keys only, so the case flag read by the base
	 * constructor has no effect on them.
	 */
	private static class ImpositionLayerComparator extends EntityComparator
	{
		public ImpositionLayerComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{		
			return EntityComparatorLib.compare(isAscendant(),(ImpositionLayer)pArg0,(ImpositionLayer)pArg1);
		}
	};

	private static class SheetComparator extends EntityComparator
	{
		public SheetComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{		
			return EntityComparatorLib.compare(isAscendant(),(Sheet)pArg0,(Sheet)pArg1);
		}
	};

	private static class SheetSideComparator extends EntityComparator
	{
		public SheetSideComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{		
			return EntityComparatorLib.compare(isAscendant(),(SheetSide)pArg0,(SheetSide)pArg1);
		}
	};

	private static class SectionComparator extends EntityComparator
	{
		public SectionComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{		
			return EntityComparatorLib.compare(isAscendant(),(Section)pArg0,(Section)pArg1);
		}
	};

	private static class PrintGroupComparator extends EntityComparator
	{
		public PrintGroupComparator(boolean pAsc, Hashtable pParams)
		{
			super(pAsc,pParams);
		}
		@Override
		public int compare(Object pArg0, Object pArg1)
		{		
			return EntityComparatorLib.compare(isAscendant(),(PrintGroup)pArg0,(PrintGroup)pArg1);
		}
	};

	/**
	 * Matches pEntityName exactly and case-sensitively against the supported names, and each call
	 * returns a new comparator instance. An unrecognised name logs a warning and returns null, so
	 * callers must check the result before sorting.
	 */
	public static Comparator getComparator(FastTrackContext pContext, String pEntityName, boolean pAsc, Hashtable pParams)
	{
		if (pEntityName.equals("IncomingFile"))
		{
			return new IncomingFileComparator(pAsc,pParams);
		}
		if (pEntityName.equals("Layer"))
		{
			return new LayerComparator(pAsc,pParams);
		}
		if (pEntityName.equals("ImpositionLayer"))
		{
			return new ImpositionLayerComparator(pAsc,pParams);
		}
		if (pEntityName.equals("Sheet"))
		{
			return new SheetComparator(pAsc,pParams);
		}
		if (pEntityName.equals("SheetSide"))
		{
			return new SheetSideComparator(pAsc,pParams);
		}
		if (pEntityName.equals("Page"))
		{
			return new PageComparator(pAsc,pParams);
		}
		if (pEntityName.equals("NormalizedFile"))
		{
			return new NormalizedFileComparator(pAsc,pParams);
		}
		if (pEntityName.equals("ProofSet"))
		{
			return new ProofSetComparator(pAsc,pParams);
		}
		if (pEntityName.equals("ProofFileSet"))
		{
			return new ProofFileSetComparator(pAsc,pParams);
		}
		if (pEntityName.equals("PageSlot"))
		{
			return new PageSlotComparator(pAsc,pParams);
		}
		if (pEntityName.equals("PrintGroup"))
		{
			return new PrintGroupComparator(pAsc,pParams);
		}
		if (pEntityName.equals("Section"))
		{
			return new SectionComparator(pAsc,pParams);
		}
		logger.warn("Comparator for "+pEntityName+" not implemented");
		return null;
	}
	
	/**
	 * Null-aware string ordering: a null ranks below any string when ascending and above it when
	 * descending, and two nulls are equal. Descending swaps the operands instead of negating the
	 * result. For example, ascending "a" vs "b" gives a negative value, while descending gives a
	 * positive one.
	 */
	private final static int compare(boolean pAsc, String pS1, String pS2, boolean pCaseSensitive)
	{
		if (null == pS1)
		{
			return null == pS2 ? 0 : pAsc ? -1 : 1;
		}
		else if (null == pS2)
		{
			return pAsc ? 1 : -1;
		}
		else
		{
			if (pCaseSensitive)
			{
				return pAsc ? pS1.compareTo(pS2) : pS2.compareTo(pS1);
			}
			else
			{
				return pAsc ? pS1.compareToIgnoreCase(pS2) : pS2.compareToIgnoreCase(pS1) ;
			}
		}
	}

	/**
	 * Returns the signed difference, so ascending 3 vs 7 gives -4 and descending gives 4. Callers
	 * rely only on the sign.
	 */
	private final static int compare(boolean pAsc, int i1, int i2)
	{
		return (pAsc ? i1 - i2 : i2 - i1);
	}
	
	/**
	 * Compares two URLs by FileName() only, so URLs in different locations that end in the same
	 * file name rank as equal.
	 */
	private final static int compare(boolean pAsc, BG_TURL pL1, BG_TURL pL2, boolean pCaseSensitive)
	{
		if (null == pL1)
		{
			return null == pL2 ? 0 : pAsc ? -1 : 1;
		}
		else if (null == pL2)
		{
			return pAsc ? 1 : -1;
		}
		else
		{
			return compare(pAsc, pL1.FileName(), pL2.FileName(), pCaseSensitive);
		}
	}

	private final static int compare(boolean pIsAscendant, IncomingFile pI1, IncomingFile pI2, boolean pIsCaseSensitive)
	{
		int result = 0;
		if (null == pI1)
		{
			result = null == pI2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pI2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pI1.getId().equals(pI2.getId()))
		{
			return 0;
		}
		else
		{
			try
			{
				// A missing file proxy gives a null BG_TURL, which then sorts like a null entity
				// in the URL compare.
				BG_TURL l1 = pI1.getTheFileProxy() == null ? null : new BG_TURL(pI1.getTheFileProxy().getUrl());
				BG_TURL l2 = pI2.getTheFileProxy() == null ? null : new BG_TURL(pI2.getTheFileProxy().getUrl());
				result = compare(pIsAscendant,l1,l2,pIsCaseSensitive);
			}
			catch(Exception e)
			{
				result = 0;
			}
		}
		return result;
	}
	

	/**
	 * Same ordering as for IncomingFile: id equality first, then the file name of the proxy URL.
	 */
	private final static int compare(boolean pIsAscendant, NormalizedFile pI1, NormalizedFile pI2, boolean pIsCaseSensitive)
	{
		int result = 0;
		if (null == pI1)
		{
			result = null == pI2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pI2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pI1.getId().equals(pI2.getId()))
		{
			return 0;
		}
		else
		{
			try
			{
				BG_TURL l1 = pI1.getTheFileProxy() == null ? null : new BG_TURL(pI1.getTheFileProxy().getUrl());
				BG_TURL l2 = pI2.getTheFileProxy() == null ? null : new BG_TURL(pI2.getTheFileProxy().getUrl());
				result = compare(pIsAscendant,l1,l2,pIsCaseSensitive);
			}
			catch(Exception e)
			{
				result = 0;
			}
		}
		return result;
	}
	
	/**
	 * Layers sort first by their incoming file. Only layers whose files compare equal are then
	 * ordered by layer name.
	 */
	private final static int compare(boolean pIsAscendant, Layer pE1, Layer pE2, boolean pIsCaseSensitive)
	{
		int result = 0;
		if (null == pE1)
		{
			result = null == pE2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pE2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pE1.getId().equals(pE2.getId()))
		{
			return 0;
		}
		else
		{
			result = compare(pIsAscendant,pE1.getTheIncomingFile(),pE2.getTheIncomingFile(),pIsCaseSensitive);
			if (0 == result)
			{
				result = compare(pIsAscendant, pE1.getName(), pE2.getName(), pIsCaseSensitive);						
			}
		}
		return result;
	}
	
	/**
	 * Pages sort by their layer, which itself sorts by incoming file and then by name, and then by
	 * incoming page index. For example, two pages of the same layer with indices 2 and 5 give -3
	 * when ascending, so index 2 comes first.
	 */
	private final static int compare(boolean pIsAscendant, Page pE1, Page pE2, boolean pIsCaseSensitive)
	{
		int result = 0;
		if (null == pE1)
		{
			result = null == pE2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pE2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pE1.getId().equals(pE2.getId()))
		{
			return 0;
		}
		else
		{
			result = compare(pIsAscendant,pE1.getTheLayer(),pE2.getTheLayer(),pIsCaseSensitive);
			if (0 == result)
			{
				result = pIsAscendant ? pE1.getIncomingPageIndex() - pE2.getIncomingPageIndex() : pE2.getIncomingPageIndex() - pE1.getIncomingPageIndex();
			}
		}
		return result;
	}

	/**
	 * Page slots ignore the case flag and rank only by page index.
	 */
	private final static int compare(boolean pIsAscendant, PageSlot pE1, PageSlot pE2, boolean pIsCaseSensitive)
	{
		int result = 0;
		if (null == pE1)
		{
			result = null == pE2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pE2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pE1.getId().equals(pE2.getId()))
		{
			return 0;
		}
		else
		{
			result = pIsAscendant ? pE1.getPageIndex() - pE2.getPageIndex() : pE2.getPageIndex() - pE1.getPageIndex();
		}
		return result;
	}

	/**
	 * Proof sets rank by proof name, using the case flag.
	 */
	private final static int compare(boolean pIsAscendant, ProofSet pE1, ProofSet pE2, boolean pIsCaseSensitive)
	{
		int result = 0;
		if (null == pE1)
		{
			result = null == pE2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pE2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pE1.getId().equals(pE2.getId()))
		{
			return 0;
		}
		else
		{
			result = compare(pIsAscendant,pE1.getProofName(),pE2.getProofName(),pIsCaseSensitive);
		}
		return result;
	}
	
	private final static int compare(boolean pIsAscendant, Book pE1, Book pE2, boolean pIsCaseSensitive)
	{
		int result = 0;
		if (null == pE1)
		{
			result = null == pE2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pE2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pE1.getId().equals(pE2.getId()))
		{
			return 0;
		}
		else
		{
			result = compare(pIsAscendant,pE1.getImpositionIndex(),pE2.getImpositionIndex());
		}
		return result;
	}
	
	/**
	 * Uses a three-level key: the owning proof set by proof name, then the file name of the
	 * file-proxy URL, then the page index within the proof file. A failure while building the URLs
	 * counts as equal at the second level, so the page index still decides.
	 */
	private final static int compare(boolean pIsAscendant, ProofFileSet pE1, ProofFileSet pE2, boolean pIsCaseSensitive)
	{
		int result = 0;
		if (null == pE1)
		{
			result = null == pE2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pE2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pE1.getId().equals(pE2.getId()))
		{
			return 0;
		}
		else
		{
			result = compare(pIsAscendant,pE1.getTheProofSet(),pE2.getTheProofSet(),pIsCaseSensitive);
			if (0 == result)
			{
				try
				{
					BG_TURL l1 = pE1.getTheFileProxy() == null ? null : new BG_TURL(pE1.getTheFileProxy().getUrl());
					BG_TURL l2 = pE2.getTheFileProxy() == null ? null : new BG_TURL(pE2.getTheFileProxy().getUrl());
					result = compare(pIsAscendant,l1,l2,pIsCaseSensitive);
				}
				catch(Exception e)
				{
					result = 0;
				}
				if (0 == result)
				{
					result = compare(pIsAscendant, pE1.getPageIndexInProofFile(), pE2.getPageIndexInProofFile());
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Sheets rank by sheet index.
	 */
	private final static int compare(boolean pIsAscendant, Sheet pE1, Sheet pE2)
	{
		int result = 0;
		if (null == pE1)
		{
			result = null == pE2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pE2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pE1.getId().equals(pE2.getId()))
		{
			return 0;
		}
		else
		{
			result = compare(pIsAscendant,pE1.getSheetIndex(),pE2.getSheetIndex());
		}
		return result;
	}
	
	private final static int compare(boolean pIsAscendant, SheetSide pE1, SheetSide pE2)
	{
		int result = 0;
		if (null == pE1)
		{
			result = null == pE2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pE2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pE1.getId().equals(pE2.getId()))
		{
			return 0;
		}
		else
		{
			// Folds sheet and side into one key, side + 4 * sheet index. For example, sheet 1 side
			// 3 gives 7 and sheet 2 side 0 gives 8, so while side stays below 4 each side of a
			// lower sheet sorts before any side of a higher one. Each side must have its sheet
			// set, because the sheet index is read here.
			result = compare(pIsAscendant,(pE1.getSide()+4*pE1.getTheSheet().getSheetIndex()),(pE2.getSide()+4*pE2.getTheSheet().getSheetIndex()));
		}
		return result;
	}

	/**
	 * Imposition layers rank by layer index.
	 */
	private final static int compare(boolean pIsAscendant, ImpositionLayer pE1, ImpositionLayer pE2)
	{
		int result = 0;
		if (null == pE1)
		{
			result = null == pE2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pE2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pE1.getId().equals(pE2.getId()))
		{
			return 0;
		}
		else
		{
			result = compare(pIsAscendant,pE1.getLayerIndex(),pE2.getLayerIndex());
		}
		return result;
	}
	
	/**
	 * Sections rank by section number.
	 */
	private final static int compare(boolean pIsAscendant, Section pE1, Section pE2)
	{
		int result = 0;
		if (null == pE1)
		{
			result = null == pE2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pE2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pE1.getId().equals(pE2.getId()))
		{
			return 0;
		}
		else
		{
			result = compare(pIsAscendant,pE1.getSectionNumber(),pE2.getSectionNumber());
		}
		return result;
	}


	/**
	 * Print groups rank by print group index.
	 */
	private final static int compare(boolean pIsAscendant, PrintGroup pE1, PrintGroup pE2)
	{
		int result = 0;
		if (null == pE1)
		{
			result = null == pE2 ? 0 : pIsAscendant ? -1 : 1;
		}
		else if (null == pE2)
		{
			result = pIsAscendant ? 1 : -1;
		}
		else if (pE1.getId().equals(pE2.getId()))
		{
			return 0;
		}
		else
		{
			result = compare(pIsAscendant,pE1.getPrintGroupIndex(),pE2.getPrintGroupIndex());
		}
		return result;
	}

/**
 * Used by getComparator to report entity names it has no comparator for.
 */
protected static Logger logger = Logger.getLogger(EntityComparatorLib.class.getName());
}
