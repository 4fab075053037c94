/*
 * Turns whatever the user has selected in the job model into the file URLs behind it, for
 * operations that act on files. getSelectedUrls and isUrlSelection each test the selection against
 * a fixed series of type checks, and the first check that matches decides which entities are read.
 * Both methods hold the job model's read lock for the whole walk and release it in a finally
 * block. Both also give up early when there is no selection, or when the job manager reports that
 * the server is not started. getSelectedUrls collects the URLs, and isUrlSelection only reports
 * whether at least one selected element has a file.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.util.Collection;
import java.util.HashSet;

/**
 * Adds no state of its own. The selection passed in is handed to FT_Operation, and both methods
 * below read it back through the inherited selection queries.
 */
public abstract class FT_FileOperation extends FT_Operation {
    public FT_FileOperation(FT_Selection selection) {
        super(selection);
    }

    /**
     * Returns null when nothing is selected or the server is not running. Otherwise it returns a
     * set, possibly empty, so callers must tell "no answer" apart from "no files".
     */
    protected Collection<BG_TURL> getSelectedUrls() {
        Collection<BG_TURL> urls;
        if (isSelection() && getJobManager().isServerStarted()) {
            try {
                // A HashSet lets URLs that compare equal, such as two pages sharing one normalized
                // file, end up as a single entry.
                urls = new HashSet<>();
                getJobModel().lockRead();
                // The branches are tested in order and only the first that matches runs. A
                // selection that fits none of them falls through to the NormalizedFile case at the
                // end.
                if (isSingleTypeSelectionOfType("IncomingFile")) {
                    for (Object element : getSelectedElements("IncomingFile")) {
                        IncomingFile incomingFile = (IncomingFile) element;
                        urls.add(FastTrackToolBox.createUrl(incomingFile.getTheFileProxy().getUrl()));
                    }
                } else if (isSingleTypeSelectionOfType("Page")) {
                    for (Object element : getSelectedElements("Page")) {
                        Page page = (Page) element;
                        // Pages that have not been normalized yet contribute nothing, rather than
                        // failing the whole lookup.
                        if (page.getTheNormalizedFile() != null) {
                            urls.add(FastTrackToolBox.createUrl((page.getTheNormalizedFile().getTheFileProxy().getUrl())));
                        }
                    }
                } else if (isSingleTypeSelectionOfType("Imposition")) {
                    for (Object element : getSelectedElements("Imposition")) {
                        Imposition imposition = (Imposition) element;
                        FileProxy proxy = imposition.getTheFileProxy();
                        // An imposition without a file proxy is skipped through a null URL instead
                        // of being dereferenced.
                        String url = (proxy != null) ? proxy.getUrl() : null;
                        try {
                            if (url != null) {
                                BG_TURL turl = new BG_TURL(url);
                                BG_TFileInfo info = FT_FileUtils.getFileInfo(turl);
                                // The file server is asked for the file's type. Only a proxy whose
                                // type, lower-cased, equals "imp" is kept, so an imposition
                                // pointing at any other file is left out.
                                if (info != null) {
                                    String type = info.GetFileType().toLowerCase();
                                    if (type.equals("imp")) {
                                        urls.add(turl);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (isSingleTypeSelectionOfType("PageSlotLayer")) {
                    for (Object element : getSelectedElements("PageSlotLayer")) {
                        PageSlotLayer psl = (PageSlotLayer) element;
                        // A page slot layer yields its URL through its page assignment's page, and
                        // only once that page has a normalized file.
                        Page page = psl.getThePageAssignment().getThePage();
                        if (page != null && page.getTheNormalizedFile() != null) {
                            urls.add(FastTrackToolBox.createUrl(page.getTheNormalizedFile().getTheFileProxy().getUrl()));
                        }
                    }
                } else if (isSelectionOfType(new String[]{"ImpositionLayer", "PageSlot"})) {
                    // Only the first selected ImpositionLayer is used, even if several are
                    // selected.
                    ImpositionLayer layer = (ImpositionLayer) getSelectedElements("ImpositionLayer").iterator().next();
                    String impositionLayerId = layer.getId();
                    for (Object element : getSelectedElements("PageSlot")) {
                        PageSlot pageSlot = (PageSlot) element;
                        String pageSlotId = pageSlot.getId();
                        String url = null;
                        PageSlotLayer pslLayer = getJobModel().findPageSlotLayerByPageSlotIdImpositionLayerId(pageSlotId, impositionLayerId);
                        Page page = pslLayer.getThePageAssignment().getThePage();
                        if (page != null) {
                            NormalizedFile normalizedFile = page.getTheNormalizedFile();
                            if (normalizedFile != null) {
                                FileProxy file = normalizedFile.getTheFileProxy();
                                url = file.getUrl();
                            }
                        }
                        if (url != null) {
                            urls.add(FastTrackToolBox.createUrl(url));
                        }
                    }
                } else if (isSelectionOfType(new String[]{"ProofSet", "ProofFileSet"})) {
                    for (Object element : getSelectedElements("ProofFileSet")) {
                        ProofFileSet pfs = (ProofFileSet) element;
                        urls.add(FastTrackToolBox.createUrl(pfs.getTheFileProxy().getUrl()));
                    }
                } else if (isSelectionOfType("Plate")) {
                    for (Object element : getSelectedElements("Plate")) {
                        Plate plate = (Plate) element;
                        // For each plate, only the file of its last ripped plate is taken. Plates
                        // that have not been ripped are skipped.
                        RippedPlate rp = PlateLib.getLastRippedPlate(getJobModel(), plate);
                        if (rp != null) {
                            urls.add(FastTrackToolBox.createUrl(rp.getTheFileProxy().getUrl()));
                        }
                    }
                } else if (isSelectionOfType(new String[]{"RippedPlate", "ExposedPlate"})) {
                    // Only the first selected RippedPlate is resolved here, and PlateLib supplies
                    // the URL directly.
                    urls.add(PlateLib.getRippedPlateFile(getJobModel(), (RippedPlate) getSelectedElements("RippedPlate").iterator().next()));
                } else {
                    // This fallback covers every other selection. If it holds no NormalizedFile
                    // elements, the set stays empty.
                    for (Object element : getSelectedElements("NormalizedFile")) {
                        NormalizedFile normalizedFile = (NormalizedFile) element;
                        urls.add(FileLib.getUrl(getJobModel(), normalizedFile.getId()));
                    }
                }
            } finally {
                // The read lock is released even when an entity lookup throws, so a failed call
                // leaves no reader holding the model.
                getJobModel().unlockRead();
            }
        } else {
            urls = null;
        }
        return urls;
    }

    /**
     * Answers true as soon as one selected element maps to a file. Unlike getSelectedUrls, it also
     * returns false when the job model is null.
     */
    protected boolean isUrlSelection() {
        if (getJobManager().isServerStarted() && getJobModel() != null) {
            boolean isUrl = false;
            try
            {
                getJobModel().lockRead();
                if (isSingleTypeSelectionOfType("Imposition")) {
                    for (Object element : getSelectedElements("Imposition")) {
                        // Once a file is found, the remaining elements are skipped, so at most one
                        // lookup per element and none after the first hit.
                        if (!isUrl) {
                            isUrl = PagelistLib.getImpositionFile(getJobModel(), (Imposition) element) != null;
                        }
                    }
                } else if (isSingleTypeSelectionOfType("IncomingFile")) {
                    for (Object element : getSelectedElements("IncomingFile")) {
                        if (!isUrl) {
                            isUrl = FileLib.getUrl(getJobModel(), ((IncomingFile) element).getId()) != null;
                        }
                    }
                } else if (isSelectionOfType(new String[]{"ProofSet", "ProofFileSet", "ProofPage"})) {
                    // For proof selections, any ProofFileSet in the selection counts as a file,
                    // without checking its proxy.
                    isUrl = !getSelectedElements("ProofFileSet").isEmpty();
                } else if (isSelectionOfType("Plate")) {
                    // A plate selection that also counts as a Separation selection is never
                    // treated as a URL selection.
                    isUrl = !isSelectionOfType("Separation");
                    if (isUrl) {
                        boolean plateFoundWithFileUrl = false;
                        for (Object element : getSelectedElements("Plate")) {
                            if (!plateFoundWithFileUrl) {
                                plateFoundWithFileUrl = PlateLib.getPlateFile(getJobModel(), (Plate) element) != null;
                            }
                        }
                        // Otherwise the plate case needs at least one selected plate with a plate
                        // file. For example, with three plates and no plate file, isUrl drops back
                        // to false.
                        if (!plateFoundWithFileUrl) {
                            isUrl = false;
                        }
                    }
                } else if (isSelectionOfType(new String[]{"RippedPlate", "ExposedPlate"})) {
                    // True if any selected RippedPlate has a ripped plate file. Unlike the other
                    // branches, every element is checked.
                    for (Object element : getSelectedElements("RippedPlate")) {
                        if (PlateLib.getRippedPlateFile(getJobModel(), (RippedPlate) element) != null) {
                            isUrl = true;
                        }
                    }
                } else {
                    isUrl = !getSelectedElements("NormalizedFile").isEmpty();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After a failure, the value gathered so far is returned. The finally block still
                // runs and releases the lock.
                return isUrl;
            } finally {
                // The model is re-read here and unlocked only when it is non-null.
                if (getJobModel() != null) {
                    getJobModel().unlockRead();
                }
            }
            return isUrl;
        } else {
            return false;
        }
    }

}
