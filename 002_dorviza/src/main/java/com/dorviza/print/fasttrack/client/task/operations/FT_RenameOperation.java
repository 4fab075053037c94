/*
 * Drives one menu action that edits whatever is selected in a job: the use case of the imposition
 * behind selected plates or separations, an imposition's setup, or a book, or the name of a layer,
 * imposition layer or proof set, or the folios of page slots. handler runs in two modes. On
 * selection notifications it only sets the action's label and works out whether the action is
 * enabled. On activation it reads current values through the lib classes, opens a prefilled dialog
 * and hands the server updates to a Worker. Both modes share each branch's checks, such as exactly
 * one imposition, not locked, or a file URL present, so a branch can run only when it was also
 * offered as enabled. Status codes from imposition updates become translated error messages
 * through statusMessage.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.Message.Msg;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_FolioDialog;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_InputLineDialog;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_NewBookDialog;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_NewImpositionDialog;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_UseCaseDialog;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionValueObject;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.lib.JobParameterLib;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;
import com.dorviza.print.fasttrack.server.lib.PlateLib;
import com.dorviza.print.fasttrack.server.lib.UseCaseLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

public class FT_RenameOperation extends FT_Operation implements ActionListener
{
    public static double sEps = 0.0001d;

    public FT_RenameOperation(FT_Selection model) { super(model); }
    public FT_MenuAction getAction()
    {
        // The action is created on first use and reused afterwards, so the label set in handler
        // and the enabled flag written in its finally block always apply to this one instance.
        if (iAction == null) { iAction = new FT_MenuAction(Loc.translate("ft_task.changename"), this); }
        return iAction;
    }
    /**
     * Validation entry: handler gets true as its first flag. When this notification's own flag is
     * also true, handler returns at once, and its finally block then disables the action.
     */
    public void selectionChanged(boolean isSelectionChanged) { handler(true, isSelectionChanged); }
    /**
     * Execution entry: both flags are false, so handler goes past every validity check to the
     * dialog and never changes the enabled state.
     */
    public void actionPerformedImpl(ActionEvent e) { handler(false, false); }
	
	/**
	 * Maps a server status code to a translated error. Codes 1, 2, 3, 4 and 8 each show their own
	 * message and return false; any other code, 0 included, shows nothing and returns true.
	 */
	private boolean statusMessage(int status){
		if (status==1)
			msgError(null, Loc.translate("FT.Error.AutoImp.NoImposition"));
		else if (status==2)
			msgError(null, Loc.translate("FT.Error.AutoImp.NoJob"));
		else if (status==4)
			msgError(null, Loc.translate("FT.Error.AutoImp.NoTicket"));
		else if (status==3)
			msgError(null, Loc.translate("FT.Error.AutoImp.NoJdf"));
		else if (status==8)
			msgError(null, Loc.translate("FT.Error.AutoImp.Unknown"));
		else
			return true;
		return false;
	}
	
    /**
     * A true isSelectionChanged means validation mode: each branch sets the label and isValid,
     * then returns before any dialog is built. isSelectTransaction only matters together with it,
     * and then ends validation before any check.
     */
    private void handler(boolean isSelectionChanged, boolean isSelectTransaction)
    {
        // Stays false unless a branch passes its checks. The finally block at the end copies it to
        // the action's enabled state in validation mode only, so every return taken before the
        // assignment leaves the action disabled.
        boolean isValid = false; // menu items

        try
        {
            // With the server not started nothing is offered; in validation mode this also leaves
            // the action disabled.
            if (!getJobManager().isServerStarted() || (isSelectionChanged && isSelectTransaction)) { return ; }

            // Plates and separations both lead to the use-case dialog of their imposition, under
            // the variant-dialog label.
            if (isSelectionOfType("Plate") || isSelectionOfType("Separation"))
            {
                getAction().setName(Loc.translate("FT.JobSetup.Imposition.Variant.Dialog"));

                ValueObject.Collection imposCollection = null;
                if (isSelectionOfType("Plate"))
                {
                    // Selected plates are mapped to the ids of the impositions they realize, which
                    // are then wrapped as imposition value objects.
                    ValueObject.Collection plates = getSelectedElements("Plate");
                    Collection impositionids = PlateLib.getRealizedImpositionIds(getJobModel(), plates);
                    imposCollection = new ImpositionValueObject.Collection(impositionids,getJobModel());
                }
                else
                {
                    // For a separation selection the impositions are taken directly from the
                    // selection's Imposition collection.
                    imposCollection= getSelectedElements("Imposition");
                }

                // Exactly one imposition is required; zero or several leave the action disabled.
                if (imposCollection.size() != 1) { return ; }

                Imposition imposition = (Imposition)imposCollection.iterator().next(); // first only
                // Impositions of type 1 and impositions without a file URL are not offered.
                if ((imposition.getType() == 1)
                     || (imposition.getTheFileProxy().getUrl() == null))
                {
                    return ;
                }

                // From here on only execution mode continues; the same assign-then-return step
                // recurs in every branch below.
                isValid = true; if (isSelectionChanged) { return ; }

                // The current use case and variant ink preset the dialog.
                int usecase = UseCaseLib.getUseCase(getJobModel(), imposition);
                UnifiedInk inkSpaceVariant = UseCaseLib.getVariantInk(getJobModel(), imposition);

                FT_UseCaseDialog dlg = new FT_UseCaseDialog(getFrame(), getJobId(), usecase, inkSpaceVariant);
                new Worker(dlg)
                {
                    public void runImpl() throws Exception
                    {
                    	// Applies the use case and ink chosen in the dialog to the one imposition.
                    	// These dialog values are read when the Worker runs runImpl, not when the
                    	// dialog is built.
                    	getJobManager().getUseCaseManager().applyUseCase(getJobId(),
                    			imposition.getId(),dlg.getUseCase(), dlg.getVariantInk());
                    }
                }.start();
            }

            else if (isSingletonSelection())
            {
                // The branches below need a single selected element, and its type picks the
                // dialog.
                if (isSelectionOfType("Imposition"))
                {
                    getAction().setName(Loc.translate("ft_dialogs.imposition.change"));

                    Imposition sourceElement = (Imposition)getFirstSelectedElement();
                    // Locked impositions and impositions without a file URL cannot be changed.
                    if (sourceElement.getLocked() || (sourceElement.getTheFileProxy().getUrl() == null)) { return ; }

                    isValid = true; if (isSelectionChanged) { return ; }

                    int usecase = UseCaseLib.getUseCase(getJobModel(), sourceElement);
                    UnifiedInk inkSpaceVariant = UseCaseLib.getVariantInk(getJobModel(), sourceElement);

                    // The imposition file, page-assignment patterns and offsets, use case, ink and
                    // template info all preset the dialog; impFile is passed in two argument
                    // positions.
                    BG_TURL impFile = PagelistLib.getImpositionFile(getJobModel(), sourceElement);
                    String[] pageAssignmentRegExp = PagelistLib.getImpositionPageAssignmentRegExp(getJobModel(), sourceElement);
                    int[] pageAssignmentOffset = PagelistLib.getImpositionPageAssignmentOffset(getJobModel(), sourceElement);
                    final FT_NewImpositionDialog dlg = new FT_NewImpositionDialog(getFrame(), getJobModel().getJobId(), Loc.translate("ft_dialogs.imposition.change"), new String[] { Loc.translate("ft_dialogs.ok"), Loc.translate("ft_dialogs.cancel") },
                                                                                  sourceElement.getImpositionName(), impFile, true,
                                                                                  297, 210,
                                                                                  pageAssignmentRegExp,
                                                                                  pageAssignmentOffset,
                                                                                  usecase, inkSpaceVariant,

                                                                                  impFile,
                                                                                  PagelistLib.getTemplateInfo(getJobModel(), sourceElement)); // template
                    // Job-level defaults for new page assignments. A missing offset parameter
                    // counts as 0, while a non-numeric one makes parseInt throw
                    // NumberFormatException out of handler.
                    dlg.setDefaultPageAssignmentRegExp(JobParameterLib.getJobParameterAsString(getJobModel(),"Book.DefaultPageAssignmentRegExp"));
                    String paOffset = JobParameterLib.getJobParameterAsString(getJobModel(),"Book.DefaultPageAssignmentOffset");
                    dlg.setDefaultPageAssignmentOffset((paOffset==null)?0:Integer.parseInt(paOffset));

                    new Worker(dlg)
                    {
                        public void runImpl() throws Exception
                        {
                            // Layers
                            String[] layerNames = new String[dlg.getNumberOfLayers()];
                            // Layer names are copied out of the dialog in its order, one entry per
                            // layer.
                            for (int i = 0; i < layerNames.length; i++) { layerNames[i] = dlg.getLayerName(i); }

                            // Subsets
                            String[] subsetNames = new String[dlg.getNumberOfBooks()];
                            // Per-book values go into parallel arrays indexed by book: with two
                            // books each array has length 2, and slot 1 holds getBookName(1),
                            // getVTrim(1), getHTrim(1) and so on.
                            double[] subsetVTrims = new double[subsetNames.length];
                            double[] subsetHTrims = new double[subsetNames.length];
                            int[] subsetPages = new int[subsetNames.length];
                            String[] pageAssignmentRegExp = new String[subsetNames.length];
                            int[] pageAssignmentOffset = new int[subsetNames.length];
                            for (int i = 0; i < subsetNames.length; i++)
                            {
                                subsetNames[i] = dlg.getBookName(i); 
                                subsetVTrims[i] = dlg.getVTrim(i); 
                                subsetHTrims[i] = dlg.getHTrim(i);
                                subsetPages[i] = dlg.getNumberOfPages(i);
                                pageAssignmentRegExp[i] = dlg.getPageAssignmentRE(i);
                                pageAssignmentOffset[i] = dlg.getPageAssignmentOffset(i);
                            }

                            // Trims count as changed only if the user changed them and did not
                            // choose the template's trim sizes.
                            int status=getJobManager().getPagelistManager().
                            			updateImposition(getJobId(), sourceElement.getId(), dlg.getImpositionName(),
                                                         dlg.isTemplateChanged(), dlg.getTemplateUrl(),
                                                         layerNames,
                                                         subsetNames, dlg.areTrimsChanged() && !dlg.getUseTemplateTrimSizes(), subsetVTrims, subsetHTrims, subsetPages,
                                                         pageAssignmentRegExp, pageAssignmentOffset);
                            // The returned status is reported to the user here; the method goes on
                            // to the use-case step whatever the code was.
                            statusMessage(status);

                            // The use case is reapplied only when the dialog's use case or ink
                            // differs from the values read before the dialog opened.
                            if ((dlg.getUseCase() != usecase) || !dlg.getVariantInk().equals(inkSpaceVariant))
                            {
                            	getJobManager().getUseCaseManager().applyUseCase(getJobId(),
                            			sourceElement.getId(), dlg.getUseCase(), dlg.getVariantInk());
                            }
                        }
                    }.start();
                }

                else if (isSelectionOfType("Layer"))
                {
                    getAction().setName(Loc.translate("ft_task.changename.layer"));

                    // Layers have no lock or type check here, so any single selected layer enables
                    // renaming.
                    Layer sourceElement = (Layer)getFirstSelectedElement();

                    isValid = true; if (isSelectionChanged) { return ; }

                    // Prefilled with the current layer name; setLayerName receives whatever the
                    // input line holds when runImpl runs.
                    final FT_InputLineDialog dlg = new FT_InputLineDialog(getFrame(),
                                                                          Loc.translate("ft_task.changename.layer.title"),
                                                                          new String[] { Loc.translate("ft_task.ok"), Loc.translate("ft_task.cancel") },
                                                                          Loc.translate("ft_task.changename.layer.name"), sourceElement.getName());
                    new Worker(dlg)
                    {
                        public void runImpl() throws Exception
                        {
                        	getJobManager().getPageManager().setLayerName(getJobId(), sourceElement.getId(), dlg.getInput());
                        }
                    }.start();
                }

                else if (isSelectionOfType("Book"))
                {
                    getAction().setName(Loc.translate("ft_task.changename.pagelist"));

                    Book sourceElement = (Book)getFirstSelectedElement();
                    Imposition imposition = sourceElement.getTheImposition();
                    // A book can be edited only if its imposition is unlocked and not of type 1.
                    if (imposition.getLocked() || (imposition.getType() == 1)) { return ; }

                    isValid = true; if (isSelectionChanged) { return ; }

                    //-- folio
                    ValueObject.Collection pageSlotCl = getSelectedElements("PageSlot");

                    int oldpages = PagelistLib.getPageCount(getJobModel(), sourceElement);
                    // A book counts as editable when its imposition has no imposition file. The
                    // same test sets setBookIsEditable below and gates both presetting and
                    // applying the use case.
                    boolean bookIsEditable = (PagelistLib.getImpositionFile(getJobModel(), imposition) == null);

                    String prefix = PagelistLib.getPageSlotFolioPrefix(getJobModel(), pageSlotCl);
                    String sufix  = PagelistLib.getPageSlotFolioSufix (getJobModel(), pageSlotCl);
                    // Because of the double negation, the flags handed to the dialog after prefix
                    // and suffix are the results of hasSameFolioPrefix and hasSameFolioSufix
                    // themselves.
                    boolean prefixIsEditable = ! PagelistLib.hasSameFolioPrefix(getJobModel(), pageSlotCl.getId());
                    boolean sufixIsEditable = ! PagelistLib.hasSameFolioSufix(getJobModel(), pageSlotCl.getId());
                    String folio = PagelistLib.getFolioRanges(getJobModel(), pageSlotCl);
                    double vTrim = sourceElement.getVTrim();
                    double hTrim = sourceElement.getHTrim();

                    // A null prefix or suffix is shown as an empty string.
                    final FT_NewBookDialog dlg = new FT_NewBookDialog(getFrame(), getJobId(), Loc.translate("ft_dialogs.book.edit"),
                                                                      new String[] { Loc.translate("ft_dialogs.ok"), Loc.translate("ft_dialogs.cancel") },
                                                                      sourceElement.getBookName(), oldpages,
                                                                      vTrim, hTrim, bookIsEditable,
                                                                      (prefix == null) ? ("") : (prefix), !prefixIsEditable,
                                                                      folio,
                                                                      (sufix == null) ? ("") : (sufix), !sufixIsEditable
                                                                     );

                    BG_TURL impFile = PagelistLib.getImpositionFile(getJobModel(), imposition);
                    // Use case and ink are preset here, and applied at the end of runImpl, only
                    // for an editable book.
                    if (bookIsEditable)
                    {
                        dlg.setUseCase(UseCaseLib.getUseCase(getJobModel(), imposition));
                        dlg.setVariantInk(UseCaseLib.getVariantInk(getJobModel(), imposition));
                    }
                    dlg.setBookIsEditable(impFile == null);
                    dlg.setPageAssignmentRE(sourceElement.getPageAssignmentRegExp());
                    // A null offset on the book is shown as 0.
                    dlg.setPageAssignmentOffset((sourceElement.getPageAssignmentOffset()==null)?0:sourceElement.getPageAssignmentOffset());

                    new Worker(dlg)
                    {
                        public void runImpl() throws Exception
                        {
                        	int newPageNr = dlg.getNumberOfPages();
                        	// Odd page counts are rounded up to even, so 7 becomes 8.
                        	if (newPageNr%2==1) newPageNr++;
                        	// Shrinking needs confirmation. With 16 old pages and 11 entered, 11
                        	// becomes 12, 16 > 12, and any answer other than 0, the index of
                        	// Continue, returns without any update.
                        	if ((oldpages>newPageNr)&&(
                        		Msg.yesno(getFrame(), Loc.translate("ft_dialogs.book.question.nrpagesdecr"), null, 0, 
                        			  new String[]{Loc.translate("ft_dialogs.continue"), Loc.translate("ft_dialogs.cancel")})!=0)) return;
                        	// The book gets the rounded page count, then folios are updated by the
                        	// book id, then the page-assignment pattern and offset are set.
                        	getJobManager().getPagelistManager().
                        	updateBook(getJobId(), sourceElement.getId(), newPageNr, 
                                	dlg.getBookName(), dlg.getVTrim(), dlg.getHTrim());

                        	getJobManager().getPagelistManager().
                            	updateFolios(getJobId(), sourceElement.getId(), dlg.getPrefix(), dlg.getFolio(), dlg.getSufix());

                        	getJobManager().getPagelistManager().
                        	setBookRegExp(getJobId(), sourceElement.getId(), dlg.getPageAssignmentRE(), dlg.getPageAssignmentOffset());

                        	// Only when the imposition has a file does the default auto-imposition
                        	// run, after the three updates above; its status code is reported.
                        	if (impFile != null)
                        	{
                        		int statuscode=getJobManager().getAutoImposeController().executeDefault(
                        				getJobId(), imposition.getId(), impFile, true, false);
                        		statusMessage(statuscode);
                        	}

                            if (bookIsEditable)
                            {
                            	// Runs last, after the book updates and any auto-imposition.
                            	getJobManager().getUseCaseManager().applyUseCase(getJobId(),
                            			imposition.getId(), dlg.getUseCase(), dlg.getVariantInk());
                            }
                        }
                    }.start();
                }

                else if (isSelectionOfType("ImpositionLayer"))
                {
                    getAction().setName(Loc.translate("ft_task.changename.pagelistlayer"));

                    ImpositionLayer sourceElement = (ImpositionLayer)getFirstSelectedElement();
                    // Renaming is refused when the layer's imposition is locked.
                    if (sourceElement.getTheImposition().getLocked()) { return ; }

                    isValid = true; if (isSelectionChanged) { return ; }

                    final FT_InputLineDialog dlg = new FT_InputLineDialog(getFrame(),
                                                                          Loc.translate("ft_task.changename.pagelistlayer.title"),
                                                                          new String[] { Loc.translate("ft_task.ok"), Loc.translate("ft_task.cancel") },
                                                                          Loc.translate("ft_task.changename.pagelistlayer.name"), sourceElement.getLayerName());
                    new Worker(dlg)
                    {
                        public void runImpl() throws Exception
                        {
                        	// Prefilled with the current layer name; the new name is whatever the
                        	// input line holds when runImpl runs.
                        	getJobManager().getPagelistManager().setImpositionLayerName(getJobId(), sourceElement.getId(), dlg.getInput());
                        }
                    }.start();
                }
                else if (isSelectionOfType("ProofSet"))
                {
                    getAction().setName(Loc.translate("ft_task.changename.proofset"));

                    // Proof sets have no precondition; the element is read only in execution mode.
                    isValid = true; if (isSelectionChanged) { return ; }

                    final ProofSet sourceElement = (ProofSet)getFirstSelectedElement();
                    final FT_InputLineDialog dlg = new FT_InputLineDialog(getFrame(),
                                                                          Loc.translate("ft_task.changename.proofset.title"),
                                                                          new String[] { Loc.translate("ft_task.ok"), Loc.translate("ft_task.cancel") },
                                                                          Loc.translate("ft_task.changename.proofset.name"), sourceElement.getProofName());
                    new Worker(dlg)
                    {
                        public void runImpl() throws Exception
                        {
                        	// Prefilled with the current proof name; the input line's text is sent
                        	// as the new name.
                        	getJobManager().getProofManager().setProofName(getJobId(), sourceElement.getId(), dlg.getInput());
                        }
                    }.start();
                }
            }
            // Reached after any branch above that did not return; the folio path continues only
            // for page-slot selections.
            if (!isPageSlotSelection()) { return ; }

            getAction().setName(Loc.translate("ft_task.changefolio"));

            //-- folio
            ValueObject.Collection pageSlotCl = getSelectedElements("PageSlot");

            // The lock is checked only on the imposition that owns the first selected page slot,
            // through its reader spread and book.
            Imposition imposition = ((PageSlot)pageSlotCl.iterator().next()).getTheReaderSpread().getTheBook().getTheImposition();
            if (imposition.getLocked()) { return ; }

            isValid = true; if (isSelectionChanged) { return ; }

            String prefix = PagelistLib.getPageSlotFolioPrefix(getJobModel(), pageSlotCl);
            String sufix  = PagelistLib.getPageSlotFolioSufix (getJobModel(), pageSlotCl);
            // As in the book branch, the double negation hands the results of hasSameFolioPrefix
            // and hasSameFolioSufix themselves to the dialog.
            boolean prefixIsEditable = ! PagelistLib.hasSameFolioPrefix(getJobModel(), pageSlotCl.getId());
            boolean sufixIsEditable = ! PagelistLib.hasSameFolioSufix(getJobModel(), pageSlotCl.getId());
            String folio = PagelistLib.getFolioRanges(getJobModel(), pageSlotCl);

            final FT_FolioDialog dlg = new FT_FolioDialog(getFrame(), Loc.translate("ft_task.changefolio.title"),
                                                          new String[] { Loc.translate("ft_task.ok"), Loc.translate("ft_task.cancel") },
                                                          (prefix == null) ? ("") : (prefix), !prefixIsEditable,
                                                          folio,
                                                          (sufix == null) ? ("") : (sufix), !sufixIsEditable
                                                          );

            new Worker(dlg)
            {
                public void runImpl() throws Exception
                {
                	// Folios are updated for the whole selected page-slot collection, addressed by
                	// that collection's id.
                	getJobManager().getPagelistManager().updateFolios(
                			getJobId(), pageSlotCl.getId(), dlg.getPrefix(), dlg.getFolio(), dlg.getSufix());
                }
            }.start();
        }
        finally { if (isSelectionChanged) { getAction().setEnabled(isValid); } }
    }
}
