/*
 * Runs its own drag and drop between thumbnail panels and tables from plain mouse and key events,
 * drawing the drag image, the drop-line and the drop-box as labels on the root pane's layered
 * pane. The first drag motion calls dragGestureRecognized, which turns the source's selection into
 * iSelection, works out iSelectionFileType and builds iImage. Later motions find the registered
 * drop component under the pointer and call accept, which uses getModelObject to pick the target
 * element, the action and the indicator rectangles, then checks the imposition's locked state and
 * mode. On release, drop starts a worker thread that calls the page assigner service and then
 * selects the assigned range back on the event thread. All of this runs on shared instance fields,
 * so one instance holds the state of a single drag, and model reads happen under the job model's
 * read lock.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.JobModel.Thumbnails.ThumbnailProxy;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_MainPanel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumb;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumbs;
import com.dorviza.print.fasttrack.client.task.ExceptionHandler;
import com.dorviza.print.fasttrack.client.task.SelectionSource;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileValueObject;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.LayerValueObject;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.PageValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.ReassignException;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.PageLib;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssignerService;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssignerServiceUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * One instance is attached as mouse, motion and key listener to every source and target component.
 * The fields below hold the state of the drag in progress, and a non-null iSelection is the sign
 * that a drag is running.
 */
public class PGV_DNDPageAssigner implements MouseListener, MouseMotionListener, KeyListener, HierarchyListener {

    //
    // Constants
    //

    private static final int THRESHOLD_THUMB = 8;
    /**
     * Pointer distance in pixels from a row's top or bottom edge within which a table drop counts
     * as between rows rather than onto a row. It is half of the 8-pixel thumbnail threshold, so 4.
     */
    private static final int THRESHOLD_TABLE = THRESHOLD_THUMB / 2;
    /**
     * Row limit for getImageOfLabels and getImageOfTexts. It is public, static and not final, so a
     * change affects every instance and every later drag image.
     */
    public static int sDNDMaxRowsInImage = 8;

    //
    // Private members
    //

    private JM_Client iJobModel;

    /**
     * Drop targets registered through enableDrop. mouseDragged scans them in insertion order and
     * the first one whose enclosing viewport contains the pointer becomes the target.
     */
    private Vector<Component> iActiveComponents = new Vector<Component>(1);
    /**
     * Element under the pointer as resolved by the last accept call. It is the anchor that drop
     * passes to the service as the start id, and it is cleared at drag start and whenever no
     * target is found.
     */
    private ValueObject iElement = null;
    /**
     * Either ACTION_COPY (insert at the line indicator) or ACTION_MOVE (onto the boxed element),
     * as set by getModelObject. It is reset to ACTION_NONE on every drag motion and key event, and
     * drop ignores any other value.
     */
    private int iAction = DnDConstants.ACTION_NONE;
    /**
     * Set when a drag gesture yields no selection, so the remaining motion events of that press
     * are ignored. mouseReleased and endNoDrop clear it.
     */
    private boolean iNoDrag = false;
    /**
     * Composed drag image made at gesture start. drawImage wraps it in iDragImageLabel the first
     * time it runs for the drag.
     */
    private Image iImage = null;
    /**
     * Label that shows iImage in the layered pane. It is null when no drag image is on screen.
     */
    private JLabel iDragImageLabel = null;
    /**
     * Insertion-line indicator. accept creates it and sizes it to iRectLine, and drawImage adds it
     * to the layered pane.
     */
    private JLabel iLineLabel = null;
    /**
     * Drop-onto box indicator. accept creates it before iLineLabel, so whenever iLineLabel exists
     * this one exists too, which stopDrawImage relies on.
     */
    private JLabel iBoxLabel = null;
    /**
     * Last drag point seen, used to drop motion events that repeat the same location. It is
     * cleared on mouse release.
     */
    private Point iLastMouseEventLocation = null;
    /**
     * True only when a single selection collection of some other element type was converted to
     * pages. The value is passed unchanged to assignPages.
     */
    private boolean iAssignNoSort = false;
    /**
     * Drag start point in the source component's coordinates. A target is only looked for once the
     * pointer has moved at least 10 pixels from it.
     */
    private Point iInitialPoint = null;
    /**
     * Box rectangle in layered-pane coordinates, covering the target thumb or row. getModelObject
     * computes it.
     */
    private Rectangle iRectBox = null;
    /**
     * Line rectangle in layered-pane coordinates. It is 1 pixel wide for thumbnails (vertical) and
     * 1 pixel high for tables (horizontal), and getLineImage picks its orientation from that.
     */
    private Rectangle iRectLine = null;
    /**
     * Component and point (in that component's coordinates) of the last accept call. It is stored
     * even when the drop is refused, so keyPressed can re-check without mouse movement, and the
     * drop completion uses it to select the result.
     */
    private Component iLastAcceptComponent = null;
    private Point iLastAcceptLocation = null;
    // File type of the selection: 0 = none or mixed, 1 = GRS, 2 = PDF
    private int iSelectionFileType;
    /**
     * Value objects being dragged. Any non-null value means a drag is in progress. mouseReleased
     * and endNoDrop clear it.
     */
    private ValueObject.Collection iSelection = null;

    //
    // Initialize methods
    //

    public void setJobModel(JM_Client jobModel) {
        // Without a job model, dragGestureRecognized, getModelObject and accept return at once, so
        // no drag can start.
        iJobModel = jobModel;
    }

    /**
     * Does nothing. Listener registration happens in enableDrag.
     */
    public void setDrag(Component inParent) {
        // Nothing...
    }

    /**
     * Registers this instance for mouse, motion and key events and turns on the drag flag of
     * tables. AWT keeps duplicate listeners, so calling this twice for one component delivers each
     * event twice.
     */
    public void enableDrag(Component inParent) {
        if (inParent instanceof BV_Table) {
            ((BV_Table) inParent).setDragEnabled(true);
        }
        inParent.addMouseMotionListener(this);
        inParent.addMouseListener(this);
        inParent.addKeyListener(this);
    }

    /**
     * Exact reverse of enableDrag. It also turns the drag flag of tables back off.
     */
    public void disableDrag(Component inParent) {
        if (inParent instanceof BV_Table) {
            ((BV_Table) inParent).setDragEnabled(false);
        }
        inParent.removeMouseMotionListener(this);
        inParent.removeMouseListener(this);
        inParent.removeKeyListener(this);
    }

    /**
     * Does nothing. Drop targets are registered through enableDrop.
     */
    public void setDrop(Component inParent) {
        // Nothing...
    }

    /**
     * A drop target also acts as a drag source. Its position in iActiveComponents sets its
     * priority when viewports overlap.
     */
    public void enableDrop(Component inParent) {
        iActiveComponents.addElement(inParent);
        enableDrag(inParent);
    }

    /**
     * Removes the component from the target list and detaches all listeners.
     */
    public void disableDrop(Component inParent) {
        iActiveComponents.removeElement(inParent);
        disableDrag(inParent);
    }

    //
    // Drag start
    //

    public void dragGestureRecognized(Component inParent, Point inPointOnParent) {

        // Sets up a drag from the source's selection: it stores the dragged objects in iSelection,
        // the file type in iSelectionFileType and the drag picture in iImage, and clears the
        // indicators of any earlier drag. If iSelection stays null, mouseDragged treats the
        // gesture as no drag.
        if (iJobModel == null) {
            return;
        }

        try {
            // The read lock covers every model access below, and the finally block releases it on
            // each exit path after this point, including the early returns.
            iJobModel.lockRead();

            // Get list as collection of value objects
            Object selection = null;
            // Both flags are per gesture and must not carry over from the previous drag.
            iAssignNoSort = false;
            iSelectionFileType = 0;

            // ---------------------------------------------
            // Part 1: check if it is a thumb panel...
            // ---------------------------------------------
            BV_Thumb firstSelectedThumb = null;
            ImageIcon firstSelectedIcon = null;
            // Sources that do not implement SelectionSource leave selection null, so the method
            // ends at the "no selection" check after computing the file type.
            if (inParent instanceof SelectionSource) {
                selection = ((SelectionSource) inParent).getSelection();
            }

            // On thumbnail panels, the icon of the lowest selected thumb becomes the preferred
            // drag image. The file type comes from the thumb under the pointer, not from the
            // selection.
            if (inParent instanceof BV_Thumbs) {
                BV_Thumbs currentSource = (BV_Thumbs) inParent;
                int i = currentSource.getSelectionModel().getMinSelectionIndex();
                if (i > -1) {
                    // The selection index is used directly as a child component index, so thumbs
                    // are expected in selection-model order.
                    firstSelectedThumb = (BV_Thumb) (currentSource.getComponent(i));
                    firstSelectedIcon = firstSelectedThumb.getPageIcon();
                }
                BV_Thumb thumbUnderCursor = currentSource.getThumbnailAt(inPointOnParent.x, inPointOnParent.y);
                if (thumbUnderCursor != null) {
                    if (firstSelectedIcon == null) {
                        firstSelectedIcon = thumbUnderCursor.getPageIcon();
                    }
                    // ----- We found it -----
                    if (thumbUnderCursor instanceof ISP_ThumbSlot) {
                        // Selection and underlying thumb is pageslot(layer)
                        PageSlotLayer psl = (PageSlotLayer) (((ISP_ThumbSlot) thumbUnderCursor).getPrimaryKey());
                        // A page slot layer with no page is a blank slot. Its type is taken from
                        // the imposition's mode instead of from a page.
                        Page page = psl.getThePageAssignment().getThePage();
                        if (page == null) {
                            // It is a blank page
                            iSelectionFileType = psl.getTheImpositionLayer().getTheImposition().getMode();
                        } else {
                            iSelectionFileType = BV_MainPanel.getPageMode(iJobModel, page);
                        }
                    } else if (thumbUnderCursor instanceof IFP_ThumbPage) {
                        iSelectionFileType = BV_MainPanel.getPageMode(iJobModel, (Page) (((IFP_ThumbPage) thumbUnderCursor).getPrimaryKey()));
                    } else {
                        // Thumbs that are neither slots nor pages fall back to the server-wide
                        // mode.
                        iSelectionFileType = BV_MainPanel.getServerMode(iJobModel);
                    }
                }
            } else if (inParent instanceof BV_Table) {
                // For tables, every selected row is visited and the file type must agree across
                // all of them. A disagreement sets the type to 0, and drop then refuses the
                // selection.
                BV_Table table = (BV_Table) inParent;
                int[] selectedRows = table.getSelectedRows();
                BV_TableAdapter model = (BV_TableAdapter) (table.getModel());
                for (int i = 0; i < selectedRows.length; i++) {
                    int row = selectedRows[i];
                    // Converts the view row to the model index, since the table may be sorted.
                    int originalRowIdx = model.getIndexes()[row];
                    ValueObject selectedValue = model.getModelObject(originalRowIdx);
                    if (selectedValue instanceof PageSlotLayerValueObject) {
                        PageSlotLayerValueObject pslvo = (PageSlotLayerValueObject) selectedValue;
                        // Page slot layer rows take the imposition mode, and each later row
                        // overwrites the earlier value without any consistency check.
                        iSelectionFileType = pslvo.getTheImpositionLayer().getTheImposition().getMode();
                    } else {
                        LayerValueObject lvo = null;
                        if (selectedValue instanceof Layer) {
                            lvo = (LayerValueObject) selectedValue;
                            lvo.getTheIncomingFile_();
                        } else {
                            // For an incoming file, the first of its layers whose type is 0 stands
                            // for the whole file.
                            Iterator<LayerValueObject> iter = ((IncomingFileValueObject) selectedValue).getTheLayer().iterator();
                            while (lvo == null && iter.hasNext()) {
                                LayerValueObject layer = iter.next();
                                if (layer.getType() == 0) {
                                    lvo = layer;
                                    break;
                                }
                            }
                            // This return leaves the whole method, not just the loop, so
                            // iSelection stays unset and no drag starts.
                            if (lvo == null) {
                                iSelectionFileType = 0;
                                return;
                            }
                        }
                        Collection normalizedTypes = PageLib.getNormalizedTypes(iJobModel, lvo);

                        // A layer with no normalized type, or with several, makes the selection
                        // mixed. The loop stops, but the drag still starts.
                        if (normalizedTypes.size() != 1) {
                            iSelectionFileType = 0;
                            break;
                        }
                        String normalizedType = (String) (normalizedTypes.iterator().next());
                        // The first row with a known type decides: "GRS" gives 1 and any type
                        // starting with "PDF" gives 2. A row of any other type leaves 0, so the
                        // next row decides again.
                        if (iSelectionFileType == 0) {
                            if (normalizedType.equals("GRS")) {
                                iSelectionFileType = 1;
                            } else if (normalizedType.startsWith("PDF")) {
                                iSelectionFileType = 2;
                            }
                        } else if ((normalizedType.equals("GRS")) != (iSelectionFileType == 1)) {
                            iSelectionFileType = 0;
                            break;
                        }
                    }
                }
            }

            if (selection == null) {
                System.out.println("drag: no selection");
                return;
            }
            Object source = null;
            // A single collection of page-like elements is dragged as it is. Any other element
            // type is converted to pages, and the assigner is told not to sort them.
            if (selection instanceof ValueObject.Collection) {
                ValueObject.Collection col = (ValueObject.Collection) selection;
                // Convert selection to Page value objects
                Collection pageObjectList = null;
                if (!"IncomingFile".equals(col.getElementType()) && !"Layer".equals(col.getElementType()) && !"PageSlot".equals(col.getElementType()) &&
                    !"PageSlotLayer".equals(col.getElementType()) && !"Page".equals(col.getElementType())
                        ) {
                    pageObjectList = EntityConvertorLib.convertLocal(iJobModel, col, col.getElementType(), "Page", new Hashtable());
                    source = PageValueObject.Collection.create(pageObjectList, new Vector(), iJobModel);
                    iAssignNoSort = true;
                } else {
                    source = col;
                }
            } else if (selection instanceof ValueObject.Collection[]) {
                ValueObject.Collection[] selectionArray = (ValueObject.Collection[]) selection;
                // Search for the incomingfiles
                for (int i = 0; i < selectionArray.length; i++) {
                    if ("IncomingFile".equals(selectionArray[i].getElementType())) {
                        source = selectionArray[i];
                        break;
                    }
                }
                // An exact pair of imposition layers and page slots, in either order, is turned
                // into page slot layers. Only the first imposition layer is used, combined with
                // every page slot.
                if (selectionArray.length == 2) {
                    if ((selectionArray[0].getElementType() == "ImpositionLayer" && selectionArray[1].getElementType() == "PageSlot")
                        || (selectionArray[0].getElementType() == "PageSlot" && selectionArray[1].getElementType() == "ImpositionLayer")) {
                        Collection pageSlotVo = null;
                        Collection impositionLayerVo = null;
                        if (selectionArray[0].getElementType() == "PageSlot") {
                            pageSlotVo = selectionArray[0];
                            impositionLayerVo = selectionArray[1];
                        } else {
                            pageSlotVo = selectionArray[1];
                            impositionLayerVo = selectionArray[0];
                        }
                        Iterator iterator = impositionLayerVo.iterator();
                        ImpositionLayerValueObject ilvo = null;
                        if (iterator.hasNext()) {
                            ilvo = (ImpositionLayerValueObject) iterator.next();
                        }
                        // An empty imposition-layer collection ends the gesture without a drag.
                        if (ilvo == null) {
                            return;
                        }
                        source = new PageSlotLayerValueObject.Collection(new Vector(), iJobModel);

                        PL_TFrame frame = (PL_TFrame) BGUtilities.FrameForComponent(inParent);
                        // This job model is found through the component's frame, not taken from
                        // iJobModel.
                        JM_Client jobModel = JM_Manager.getInstance().getJobModel(frame);
                        for (Iterator iterator1 = pageSlotVo.iterator(); iterator1.hasNext(); ) {
                            PageSlot ps = (PageSlot) iterator1.next();
                            PageSlotLayer psl = jobModel.findPageSlotLayerByPageSlotIdImpositionLayerId(ps.getId(), ilvo.getId());
                            ((PageSlotLayerValueObject.Collection) source).add(psl);
                        }
                    }
                }

                // Fallback for arrays: every collection is converted to pages together. Here
                // iAssignNoSort stays false, unlike in the single-collection conversion.
                if (source == null) {
                    // We didn't find it, convert the whole array to pages
                    ValueObject.Collection[] array = new ValueObject.Collection[selectionArray.length];
                    String[] classNames = new String[selectionArray.length];
                    for (int i = 0; i < selectionArray.length; i++) {
                        array[i] = selectionArray[i];
                        classNames[i] = selectionArray[i].getElementType();
                    }
                    Collection pageObjectList = EntityConvertorLib.convertLocal(iJobModel, array, classNames, "Page", new Hashtable());
                    source = PageValueObject.Collection.create(pageObjectList, new Vector(), iJobModel);
                }
            }
            // A null or empty result starts no drag. The caller then sets iNoDrag.
            if ((source == null) || (((ValueObject.Collection) source).isEmpty())) {
                System.out.println("drag: empty selection");
                return;
            }

            Image image = null;
            boolean isText = false;

            // The drag picture is chosen by element type. Page slot layers use table text or slot
            // thumbnails, and other types use file labels or page thumbnails.
            if (((ValueObject.Collection) source).getElementType().equals("PageSlotLayer")) {

                // --------------------------
                // Part 2a: fix table icons
                // --------------------------
                if (inParent instanceof BV_Table) {

                    // We have a table selected, drag image should be list of cell text
                    BV_Table table = (BV_Table) inParent;
                    BV_TableAdapter model = (BV_TableAdapter) (table.getModel());
                    int[] selectedRows = table.getSelectedRows();
                    Vector texts = new Vector(selectedRows == null ? 0 : selectedRows.length);
                    if (selectedRows != null) {
                        // Column 2 of each selected row supplies the text lines of the drag image.
                        int j = 2;
                        for (int i = 0; i < selectedRows.length; i++) {
                            texts.addElement(model.getValueAt(selectedRows[i], j));
                        }
                    }
                    image = getImageOfTexts(texts);
                    // isText later keeps the picture unboxed and only makes it translucent.
                    isText = (image != null);
                    int delta = 0;
                    for (int i = 0; i < 2; i++) {
                        delta += table.getColumnModel().getColumn(i).getWidth();
                    }
                    System.out.println("delta:" + delta);
                } else {

                    // Page slot(layer): not a table, but a thumbs panel
                    if (firstSelectedIcon != null) {
                        image = firstSelectedIcon.getImage();
                    }
                    // Without an icon, a placeholder is drawn at the thumb's image size, or 48x64
                    // when no thumb is selected. Blank assignments get the labelled white card and
                    // others get a plain filled rectangle.
                    if (image == null) {
                        boolean blank = false;
                        int width = 48;
                        int height = 64;
                        if (firstSelectedThumb != null) {
                            PageSlotLayer psl = (PageSlotLayer) firstSelectedThumb.getPrimaryKey();
                            blank = psl.getThePageAssignment().getBlank();
                            height = firstSelectedThumb.getImageSize().height;
                            width = firstSelectedThumb.getImageSize().width;
                        }
                        if (blank) {
                            image = getBlankImage(width, height);
                        } else {
                            image = getEmptyImage(width, height);
                        }
                    }
                }

            } else {

                // Page or incoming file
                // --------------------------
                // Part 2b: fix label icons
                // --------------------------
                int size = 64;
                // The size is passed as the requested thumbnail size and the compression is passed
                // as is to createImage.
                int compression = -1;
                // For incoming files and layers, the order tried is file-table labels, then the
                // selected icon, then the thumbnail of the first page of the first incoming file.
                // Layers have no thumbnail fallback.
                if (!((ValueObject.Collection) source).getElementType().equals("Page")) {
                    if (inParent instanceof IFP_TableFiles) {
                        IFP_TableFiles currentSource = (IFP_TableFiles) inParent;
                        image = getImageOfLabels(currentSource.getSelectionLabels());
                        isText = (image != null);
                    }
                    if (image == null) {
                        if (firstSelectedIcon != null) {
                            image = firstSelectedIcon.getImage();
                        }
                    }
                    if (image == null) {
                        Page page = null;
                        if (((ValueObject.Collection) source).getElementType().equals("IncomingFile")) {
                            IncomingFile file = (IncomingFile) ((ValueObject.Collection) source).iterator().next();
                            page = PageLib.getFirstPageForIncomingFile(iJobModel, file);
                        }
                        // Any missing step in the chain (no page, no proxy, no thumbnail) leaves
                        // image null, and Part 3 then draws a placeholder.
                        if (page != null) {
                            ThumbnailProxy proxy = iJobModel.getThumbnailProxy(page.getJid());
                            Thumbnail thumb = proxy == null ? null : proxy.getThumbnail(page.getId(), size);
                            image = (thumb == null) ? null : thumb.createImage(compression);
                        }
                    }
                } else {
                    // For pages, the selected icon is used, otherwise the first dragged page's
                    // thumbnail.
                    if (firstSelectedIcon != null) {
                        image = firstSelectedIcon.getImage();
                    }
                    if (image == null) {
                        Page page = (Page) ((ValueObject.Collection) source).iterator().next();
                        ThumbnailProxy proxy = iJobModel.getThumbnailProxy(page.getJid());
                        Thumbnail thumb = proxy == null ? null : proxy.getThumbnail(page.getId(), size);
                        image = (thumb == null) ? null : thumb.createImage(compression);
                    }
                }
            }

            // -------------------------------------------------------------
            // Part 3: Treat it either as overlapping windows or sheets
            // -------------------------------------------------------------
            if (image != null && isText) {
                image = makeTransparent(image);
            } else if (((ValueObject.Collection) source).size() > 1) {
                if (image == null) {
                    image = getDummyMultiImage(48, 64);
                } else {
                    image = makeTransparentAddMultiBox(image);
                }
            } else if (image == null) {
                image = getDummyImage(48, 64);
            } else {
                image = makeTransparentAddBox(image);
            }

            // Setting iSelection is what marks the drag as started for mouseDragged.
            iSelection = (ValueObject.Collection) source;
            System.out.print("Selection: " + iSelection);
            iImage = image;

            // Clearing the labels and rectangles makes drawImage and accept build fresh ones for
            // this drag. The old labels are not removed from the layered pane here.
            iDragImageLabel = null;
            iLineLabel = null;
            iBoxLabel = null;
            iRectBox = null;
            iRectLine = null;
            iElement = null;

        } catch (Exception e) {
            // Any failure is logged. If it happens before iSelection is set, mouseDragged treats
            // the gesture as no drag.
            JM_Log.error(e.getMessage(), e);
            return;
        } finally {
            iJobModel.unlockRead();
        }
    }

    /**
     * Builds the insertion marker as translucent black on a transparent background. A 1-pixel-wide
     * rectangle gives a vertical 4-pixel-wide bar with two-row caps at top and bottom and a stem
     * in columns 1 and 2, so a 1x80 rectangle yields a 4x80 image. Any other rectangle gives the
     * horizontal version, 4 pixels high.
     */
    public Image getLineImage(Rectangle inRect) {

        BufferedImage image;
        if (inRect.width == 1) {
            image = new BufferedImage(4, inRect.height, BufferedImage.TYPE_INT_ARGB);
            Graphics tempGraphics = image.getGraphics();
            tempGraphics.setColor(new Color(255, 255, 255, 0));
            tempGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            tempGraphics.setColor(new Color(0, 0, 0, 128));
            tempGraphics.drawLine(0, 0, 3, 0);
            tempGraphics.drawLine(0, 1, 3, 1);
            tempGraphics.drawLine(0, inRect.height - 1, 3, inRect.height - 1);
            tempGraphics.drawLine(0, inRect.height - 2, 3, inRect.height - 2);
            tempGraphics.drawLine(1, 2, 1, inRect.height - 3);
            tempGraphics.drawLine(2, 2, 2, inRect.height - 3);
        } else {
            image = new BufferedImage(inRect.width, 4, BufferedImage.TYPE_INT_ARGB);
            Graphics tempGraphics = image.getGraphics();
            tempGraphics.setColor(new Color(255, 255, 255, 0));
            tempGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            tempGraphics.setColor(new Color(0, 0, 0, 128));
            tempGraphics.drawLine(0, 0, 0, 3);
            tempGraphics.drawLine(1, 0, 1, 3);
            tempGraphics.drawLine(inRect.width - 1, 0, inRect.width - 1, 3);
            tempGraphics.drawLine(inRect.width - 2, 0, inRect.width - 2, 3);
            tempGraphics.drawLine(2, 1, inRect.width - 3, 1);
            tempGraphics.drawLine(2, 2, inRect.width - 3, 2);
        }
        return image;
    }

    /**
     * Fills the whole rectangle with the look and feel's table selection color at alpha 128. This
     * relies on Table.selectionBackground being defined.
     */
    public Image getBoxImage(Rectangle inRect) {

        BufferedImage image = new BufferedImage(inRect.width, inRect.height, BufferedImage.TYPE_INT_ARGB);
        Graphics tempGraphics = image.getGraphics();
        Color blue = UIManager.getColor("Table.selectionBackground");
        tempGraphics.setColor(new Color(blue.getRed(), blue.getGreen(), blue.getBlue(), 128));
        tempGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        return image;
    }

    /**
     * Placeholder for a single element: a half-transparent white card with a dark border and a
     * bold 18-point "?". The mark is centered horizontally, and its baseline is at fontHeight plus
     * half the spare height, so on 48x64 with a font height of 24 it sits at 44.
     */
    public Image getDummyImage(int inWidth, int inHeight) {

        BufferedImage dummy = new BufferedImage(inWidth, inHeight, BufferedImage.TYPE_INT_ARGB);
        if ((inWidth == 0) || (inHeight == 0)) {
            return dummy;
        }
        Graphics2D g2d = (Graphics2D) dummy.getGraphics();
        // Applies the desktop's text rendering hints when the toolkit offers them, so the glyph is
        // drawn with native-style antialiasing.
        Map desktopHints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (desktopHints != null) {
            g2d.addRenderingHints(desktopHints);
        }
        g2d.setColor(new Color(255, 255, 255, 128));
        g2d.fillRect(0, 0, inWidth, inHeight);
        g2d.setColor(new Color(0, 0, 0, 128));
        g2d.drawRect(0, 0, inWidth - 1, inHeight - 1);
        g2d.setColor(new Color(74, 96, 214, 128));
        g2d.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD, 18));
        int dw = g2d.getFontMetrics().charWidth('?');
        int dh = g2d.getFontMetrics().getHeight();
        g2d.drawString("?", (inWidth - dw) / 2, dh + (inHeight - dh) / 2);

        return dummy;
    }

    /**
     * Multi-element placeholder. The image is 3 pixels larger each way, for example 51x67 for
     * 48x64, so a second card offset by 3 pixels shows behind the first. The four lines then
     * outline the visible part of that back card.
     */
    public Image getDummyMultiImage(int inWidth, int inHeight) {

        BufferedImage dummy = new BufferedImage(inWidth + 3, inHeight + 3, BufferedImage.TYPE_INT_ARGB);
        if ((inWidth == 0) || (inHeight == 0)) {
            return dummy;
        }
        Graphics2D g2d = (Graphics2D) dummy.getGraphics();
        Map desktopHints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (desktopHints != null) {
            g2d.addRenderingHints(desktopHints);
        }
        g2d.setColor(new Color(255, 255, 255, 0));
        g2d.fillRect(0, 0, dummy.getWidth(), dummy.getHeight());
        g2d.setColor(new Color(255, 255, 255, 128));
        g2d.fillRect(0, 0, inWidth - 1, inHeight - 1);
        g2d.fillRect(3, 3, inWidth - 1, inHeight - 1);
        g2d.setColor(new Color(0, 0, 0, 128));
        g2d.drawRect(0, 0, inWidth - 1, inHeight - 1);
        // draw the shadow
        g2d.drawLine(3, inHeight - 1, 3, inHeight + 2);
        g2d.drawLine(4, inHeight + 2, inWidth + 2, inHeight + 2);
        g2d.drawLine(inWidth + 2, inHeight + 2, inWidth + 2, 3);
        g2d.drawLine(inWidth + 2, 3, inWidth - 1, 3);
        g2d.setColor(new Color(74, 96, 214, 128));
        g2d.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD, 18));
        int dw = g2d.getFontMetrics().charWidth('?');
        int dh = g2d.getFontMetrics().getHeight();
        g2d.drawString("?", (inWidth - dw) / 2, dh + (inHeight - dh) / 2);

        return dummy;
    }

    /**
     * Opaque pale fill with no text, used for slots that have no page and are not marked blank.
     */
    public Image getEmptyImage(int inWidth, int inHeight) {

        BufferedImage empty = new BufferedImage(inWidth, inHeight, BufferedImage.TYPE_INT_ARGB);
        if ((inWidth == 0) || (inHeight == 0)) {
            return empty;
        }
        Graphics tempGraphics = empty.getGraphics();
        tempGraphics.setColor(new Color(255, 230, 200));
        tempGraphics.fillRect(0, 0, inWidth, inHeight);
        return empty;
    }

    /**
     * White card with the localized "blank" label in bold 11 points. The label is centered with
     * the same baseline rule as getDummyImage.
     */
    public Image getBlankImage(int inWidth, int inHeight) {

        BufferedImage empty = new BufferedImage(inWidth, inHeight, BufferedImage.TYPE_INT_ARGB);
        if ((inWidth == 0) || (inHeight == 0)) {
            return empty;
        }
        Graphics2D g2d = (Graphics2D) empty.getGraphics();
        Map desktopHints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (desktopHints != null) {
            g2d.addRenderingHints(desktopHints);
        }
        g2d.setColor(new Color(255, 255, 255));
        g2d.fillRect(0, 0, inWidth, inHeight);
        g2d.setColor(new Color(100, 100, 100));
        g2d.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD, 11));
        int dw = g2d.getFontMetrics().stringWidth((Loc.translate("FastTrack.Plugins.Page.Blank")));
        int dh = g2d.getFontMetrics().getHeight();
        g2d.drawString((Loc.translate("FastTrack.Plugins.Page.Blank")), (inWidth - dw) / 2, dh + (inHeight - dh) / 2);

        return empty;
    }

    /**
     * Works in two passes over the same labels. First it measures on a 1000x10 scratch image, used
     * only for font metrics, then it draws on an image of exactly the measured size. Each row is 2
     * pixels plus the taller of icon and text. Width is 3 pixels plus the text width plus the icon
     * width, or plus 16 without an icon.
     */
    public Image getImageOfLabels(Vector inLabels) {

        if ((inLabels == null) || (inLabels.isEmpty())) {
            return null;
        }

        BufferedImage dummy = new BufferedImage(1000, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) dummy.getGraphics();
        g2d.setFont(UIManager.getFont("Label.font"));

        int maxWidth = 0;
        int totalHeight = 0;
        int i = 0;
        for (Iterator iter = inLabels.iterator(); iter.hasNext(); ) {
            JLabel e = (JLabel) iter.next();
            // The row at index sDNDMaxRowsInImage becomes "..." and the loop stops right after it,
            // so 20 labels with a limit of 8 give 9 rows: 8 labels and the ellipsis.
            if ((i++) >= sDNDMaxRowsInImage) {
                e = new JLabel("...");
            }
            int width = 3;
            if (e.getText() != null) {
                width += g2d.getFontMetrics().stringWidth(e.getText());
            }
            if (e.getIcon() != null) {
                width += e.getIcon().getIconWidth();
            } else {
                width += 16;
            }
            maxWidth = Math.max(maxWidth, width);
            totalHeight += 2 + Math.max(e.getIcon() == null ? 0 : e.getIcon().getIconHeight(), e.getText() == null ? 0 : g2d.getFontMetrics().getHeight());
            if (i > sDNDMaxRowsInImage) {
                break;
            }
        }
        // A zero-size measurement returns null, and the caller then falls back to icons or
        // thumbnails.
        if ((maxWidth == 0) || (totalHeight == 0)) {
            return null;
        }
        dummy = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);
        g2d = (Graphics2D) dummy.getGraphics();
        Map desktopHints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (desktopHints != null) {
            g2d.addRenderingHints(desktopHints);
        }
        g2d.setColor(new Color(255, 255, 255, 0));
        g2d.fillRect(0, 0, dummy.getWidth(), dummy.getHeight());
        g2d.setColor(Color.darkGray);
        g2d.setFont(UIManager.getFont("Label.font"));

        int height = 0;
        // Text of icon-less rows starts at 19, which is the 16-pixel icon allowance plus the
        // 3-pixel gap, so it lines up with text placed after icons.
        int textBegin = 19;
        i = 0;
        for (Iterator iter = inLabels.iterator(); iter.hasNext(); ) {
            JLabel e = (JLabel) iter.next();
            if ((i++) >= sDNDMaxRowsInImage) {
                e = new JLabel("...");
            }
            int h = Math.max(e.getIcon() == null ? 0 : e.getIcon().getIconHeight(), e.getText() == null ? 0 : g2d.getFontMetrics().getHeight());
            if (e.getIcon() != null) {
                e.getIcon().paintIcon(e, g2d, 0, height);
                if (e.getText() != null) {
                    // The text baseline is the bottom of the row (height + h), and the next row
                    // starts 2 pixels lower.
                    g2d.drawString(e.getText(), e.getIcon().getIconWidth() + 3, height + h);
                }
            } else if (e.getText() != null) {
                g2d.drawString(e.getText(), textBegin, height + h);
            }
            height += h + 2;
            if (i > sDNDMaxRowsInImage) {
                break;
            }
        }
        return dummy;
    }

    /**
     * Same two-pass layout as getImageOfLabels, for plain strings, with text at x = 3. Here the
     * loops stop once sDNDMaxRowsInImage rows are done, so 20 texts with a limit of 8 give 8 rows.
     * A null text still uses 2 pixels of height.
     */
    public Image getImageOfTexts(Vector inTexts) {

        if ((inTexts == null) || (inTexts.isEmpty())) {
            return null;
        }

        BufferedImage dummy = new BufferedImage(1000, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) dummy.getGraphics();
        g2d.setFont(UIManager.getFont("Label.font"));

        int maxWidth = 0;
        int totalHeight = 0;
        int i = 0;
        for (Iterator iter = inTexts.iterator(); iter.hasNext(); ) {
            String e = (String) iter.next();
            if ((i++) >= sDNDMaxRowsInImage) {
                e = "...";
            }
            int width = 3;
            if (e != null) {
                width += g2d.getFontMetrics().stringWidth(e);
            }
            maxWidth = Math.max(maxWidth, width);
            totalHeight += 2 + (e == null ? 0 : g2d.getFontMetrics().getHeight());
            if (i >= sDNDMaxRowsInImage) {
                break;
            }
        }
        // No measurable text means no image, and the caller then uses a placeholder.
        if ((maxWidth == 0) || (totalHeight == 0)) {
            return null;
        }
        dummy = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);
        g2d = (Graphics2D) dummy.getGraphics();
        Map desktopHints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (desktopHints != null) {
            g2d.addRenderingHints(desktopHints);
        }
        g2d.setColor(new Color(255, 255, 255, 0));
        g2d.fillRect(0, 0, dummy.getWidth(), dummy.getHeight());
        g2d.setColor(Color.darkGray);
        g2d.setFont(UIManager.getFont("Label.font"));

        int height = 0;
        i = 0;
        for (Iterator iter = inTexts.iterator(); iter.hasNext(); ) {
            String e = (String) iter.next();
            if ((i++) >= sDNDMaxRowsInImage) {
                e = "...";
            }
            int h = e == null ? 0 : g2d.getFontMetrics().getHeight();
            if (e != null) {
                g2d.drawString(e, 3, height + h);
            }
            height += h + 2;
            if (i >= sDNDMaxRowsInImage) {
                break;
            }
        }
        return dummy;
    }

    /**
     * Draws a copy, then a DstOut fill with alpha 128 removes about half of every pixel's alpha.
     * An opaque pixel ends near alpha 127 and a transparent one stays transparent.
     */
    public Image makeTransparent(Image image) {

        BufferedImage newTrans = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = newTrans.createGraphics();
        g2d.drawImage(image, 0, 0, null);
        g2d.setComposite(AlphaComposite.DstOut);
        g2d.setColor(new Color(0, 0, 0, 128));
        g2d.fillRect(0, 0, newTrans.getWidth(), newTrans.getHeight());
        g2d.dispose();
        return newTrans;
    }

    /**
     * Adds a 1-pixel black frame around the picture, so a 48x64 image becomes 50x66. The whole
     * result, frame included, is then halved in alpha.
     */
    public Image makeTransparentAddBox(Image image) {

        BufferedImage newTrans = new BufferedImage(image.getWidth(null) + 2, image.getHeight(null) + 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = newTrans.createGraphics();
        g2d.drawImage(image, 1, 1, null);
        g2d.setColor(Color.BLACK);
        g2d.drawRect(0, 0, newTrans.getWidth() - 1, newTrans.getHeight() - 1);
        g2d.setComposite(AlphaComposite.DstOut);
        g2d.setColor(new Color(0, 0, 0, 128));
        g2d.fillRect(0, 0, newTrans.getWidth(), newTrans.getHeight());
        g2d.dispose();
        return newTrans;
    }

    /**
     * The picture grows by 5 pixels each way. The back frame at offset 3 is drawn first so the
     * picture at (1,1) covers it, and the front frame is drawn last, on top. For a 48x64 image the
     * back frame spans (3,3)-(52,68) and the front frame (0,0)-(49,65).
     */
    public Image makeTransparentAddMultiBox(Image image) {

        BufferedImage newTrans = new BufferedImage(image.getWidth(null) + 5, image.getHeight(null) + 5, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = newTrans.createGraphics();
        g2d.setColor(Color.BLACK);
        g2d.drawRect(3, 3, newTrans.getWidth() - 4, newTrans.getHeight() - 4);
        g2d.drawImage(image, 1, 1, null);
        g2d.drawRect(0, 0, newTrans.getWidth() - 4, newTrans.getHeight() - 4);
        g2d.setComposite(AlphaComposite.DstOut);
        g2d.setColor(new Color(0, 0, 0, 128));
        g2d.fillRect(0, 0, newTrans.getWidth(), newTrans.getHeight());
        g2d.dispose();
        return newTrans;
    }

    public void drawImage(Component inParent, Point inLocation) {

        if (iImage == null) {
            return;
        }
        // Everything is drawn on the root pane's layered pane, so the image can move freely over
        // the source and target components.
        JRootPane rootPane = SwingUtilities.getRootPane(inParent);
        JLayeredPane layeredPane = rootPane.getLayeredPane();

        if (iDragImageLabel == null) {
            // Created on the first motion of a drag and reused until stopDrawImage. Layer 350 lies
            // between Swing's popup layer (300) and drag layer (400).
            iDragImageLabel = new JLabel(new ImageIcon(iImage, null));
            iDragImageLabel.setSize(iImage.getWidth(inParent), iImage.getHeight(inParent));
            layeredPane.add(iDragImageLabel, Integer.valueOf(350), 0);
            layeredPane.moveToFront(iDragImageLabel);
            layeredPane.setVisible(true);
        }
        // Indicators built by accept are added here only while they are not yet children of this
        // layered pane.
        if ((iBoxLabel != null) && (iBoxLabel.getParent() != layeredPane)) {
            layeredPane.add(iBoxLabel, Integer.valueOf(350), 0);
            layeredPane.moveToFront(iBoxLabel);
            layeredPane.setVisible(true);
        }
        if ((iLineLabel != null) && (iLineLabel.getParent() != layeredPane)) {
            layeredPane.add(iLineLabel, Integer.valueOf(350), 0);
            layeredPane.moveToFront(iLineLabel);
            layeredPane.setVisible(true);
        }
        // Converts the pointer's screen point to root-pane coordinates, so the image's top-left
        // corner follows the cursor.
        iDragImageLabel.setLocation(new Point(inLocation.x - rootPane.getLocationOnScreen().x,
                                              inLocation.y - rootPane.getLocationOnScreen().y));
    }

    /**
     * Takes the drag image and both indicators off the layered pane and forgets them. It does
     * nothing when no image is shown.
     */
    public void stopDrawImage(Component inParent) {

        if (iDragImageLabel == null) {
            return;
        }
        JRootPane rootPane = SwingUtilities.getRootPane(inParent);
        JLayeredPane layeredPane = rootPane.getLayeredPane();
        iDragImageLabel.setVisible(false);
        layeredPane.remove(iDragImageLabel);
        iDragImageLabel = null;
        if (iLineLabel != null) {
            iLineLabel.setVisible(false);
            layeredPane.remove(iLineLabel);
            iBoxLabel.setVisible(false);
            layeredPane.remove(iBoxLabel);
            iLineLabel = null;
            iBoxLabel = null;
        }
    }

    /**
     * Returning ACTION_NONE lets getModelObject pick copy or move from the pointer position. Any
     * other value skips that choice and is used as the action directly.
     */
    public int getDefaultAction(MouseEvent e) {
        return DnDConstants.ACTION_NONE;
    }

    /**
     * Key counterpart of the mouse version. keyPressed uses it to re-check the last target.
     */
    public int getDefaultAction(KeyEvent e) {
        return DnDConstants.ACTION_NONE;
    }

    /**
     * Ends a drag without dropping. It re-enables the table's mouse handling, removes the images,
     * clears the selection and restores the cursor. iElement and iAction are left as they are. It
     * does nothing when no drag is running.
     */
    public void endNoDrop(MouseEvent e) {
        if (iSelection == null) {
            return;
        }
        System.out.println("endNoDrop(" + e + ")");
        if (e.getSource() instanceof BV_Table) {
            ((BV_Table) e.getSource()).setMouseEnabled(true);
        }
        stopDrawImage((Component) e.getSource());
        iSelection = null;
        iNoDrag = false;
        iRectBox = null;
        iRectLine = null;
        // Make sure the drag and drop cursor is removed
        BGUtilities.WOAForComponent((Component) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    //
    // MouseListener interface
    //

    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

        // Nothing happens (See: iNoDrag)
    }

    /**
     * drop must run before iSelection is cleared, because it reads iSelection, iElement and
     * iAction. The worker it starts keeps its own copies, so clearing the fields right after is
     * harmless to it. A release without a drag reaches drop with iSelection null, and drop then
     * does nothing.
     */
    public void mouseReleased(MouseEvent e) {

        iLastMouseEventLocation = null;
        if (e.getSource() instanceof BV_Table) {
            ((BV_Table) e.getSource()).setMouseEnabled(true);
        }
        drop();
        stopDrawImage((Component) e.getSource());
        iSelection = null;
        iNoDrag = false;
        BGUtilities.WOAForComponent((Component) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    //
    // MouseMotionListener interface
    //

    public void mouseMoved(MouseEvent e) {

    }

    public void mouseDragged(MouseEvent e) {

        // Only left-button drags count, and a gesture already found to have nothing to drag is
        // ignored until release.
        if (!iNoDrag && SwingUtilities.isLeftMouseButton(e)) {
            // Prevent superfluous calls to the dragGestureRecognized method
            if ((iLastMouseEventLocation != null) && (iLastMouseEventLocation.equals(e.getPoint()))) {
                return;
            }
            iLastMouseEventLocation = e.getPoint();
            // The first accepted motion of a press starts the gesture. If it yields no selection,
            // the rest of this press is ignored.
            if (iSelection == null) {
                dragGestureRecognized((Component) e.getSource(), e.getPoint());
                if (iSelection == null) {
                    iNoDrag = true;
                    return;
                }
                // Records the start point for the 10-pixel distance check below.
                iInitialPoint = e.getPoint();
                // The table's own mouse handling is switched off for the drag. mouseReleased and
                // endNoDrop switch it back on.
                if (e.getSource() instanceof BV_Table) {
                    ((BV_Table) e.getSource()).setMouseEnabled(false);
                }
            }

            Point point = e.getPoint();
            // The pointer is taken to screen coordinates so it can be tested against every
            // registered target's viewport.
            SwingUtilities.convertPointToScreen(point, (Component) e.getSource());
            Component target = null;
            Component pnl = null;
            Component vport = null;
            Point selectionPoint = null;
            Iterator i = iActiveComponents.iterator();
            while ((target == null) && i.hasNext()) {
                pnl = (Component) i.next();
                // Each registered target must sit inside a JViewport. Its viewport, not the
                // component, decides whether the pointer is over it, so only the visible part of a
                // scrolled panel counts.
                vport = SwingUtilities.getAncestorOfClass(JViewport.class, pnl);
                selectionPoint = new Point(point);
                SwingUtilities.convertPointFromScreen(selectionPoint, vport);
                if (vport.contains(selectionPoint)) {
                    target = pnl;
                    break;
                }
            }

            int defAction = getDefaultAction(e);
            // The action is reset on every motion, so a stale copy or move from an earlier
            // position never reaches drop.
            iAction = DnDConstants.ACTION_NONE;
            Cursor newCursor = (defAction == DnDConstants.ACTION_MOVE) ? DragSource.DefaultMoveNoDrop : DragSource.DefaultCopyNoDrop;
            // No target is considered until the pointer has moved at least 10 pixels, measured as
            // the x distance plus the y distance from the start. A move of 6 right and 3 down (9)
            // still shows the no-drop cursor, while 7 and 3 (10) is checked.
            if ((target == null) || (iInitialPoint == null) ||
                (Math.abs(iInitialPoint.getX() - e.getX()) + Math.abs(iInitialPoint.getY() - e.getY()) < 10)) {
                if (iLineLabel != null) {
                    iLineLabel.setVisible(false);
                }
                if (iBoxLabel != null) {
                    iBoxLabel.setVisible(false);
                }
                // Forgetting the last accept location also makes keyPressed hide the indicators
                // instead of re-checking a target the pointer has left.
                iElement = null;
                iLastAcceptComponent = null;
                iLastAcceptLocation = null;
            } else {
                selectionPoint = new Point(point);
                // accept works in the target's own coordinates, so the screen point is converted
                // again.
                SwingUtilities.convertPointFromScreen(selectionPoint, target);
                if (accept(target, selectionPoint, defAction)) {
                    newCursor = (iAction == DnDConstants.ACTION_MOVE) ? DragSource.DefaultMoveDrop : DragSource.DefaultCopyDrop;
                }
            }

            BGUtilities.WOAForComponent((Component) e.getSource()).setCursor(newCursor);

            // The image is placed at the pointer's screen position, taken from the source
            // component's screen origin plus the event offset.
            int x = ((Component) e.getSource()).getLocationOnScreen().x + e.getX();
            int y = ((Component) e.getSource()).getLocationOnScreen().y + e.getY();
            drawImage((Component) e.getSource(), new Point(x, y));
        }
    }

    //
    // Key Listener interface:
    //

    public void keyPressed(KeyEvent e) {

        // Lets a key press or release re-check the last accepted position and update the cursor
        // without mouse movement. It does nothing outside a drag.
        if (iSelection == null) {
            return;
        }

        // TODO: This code is duplicated in mouseDragged -> make function
        int defAction = getDefaultAction(e);
        iAction = DnDConstants.ACTION_NONE;
        Cursor newCursor = (defAction == DnDConstants.ACTION_MOVE) ? DragSource.DefaultMoveNoDrop : DragSource.DefaultCopyNoDrop;
        // Without a recorded target, both indicators are only hidden and the no-drop cursor is
        // shown.
        if ((iLastAcceptComponent == null) || (iLastAcceptLocation == null)) {
            if (iLineLabel != null) {
                iLineLabel.setVisible(false);
            }
            if (iBoxLabel != null) {
                iBoxLabel.setVisible(false);
            }
        } else if (accept(iLastAcceptComponent, iLastAcceptLocation, defAction)) {
            newCursor = (iAction == DnDConstants.ACTION_MOVE) ? DragSource.DefaultMoveDrop : DragSource.DefaultCopyDrop;
        }

        BGUtilities.WOAForComponent((Component) e.getSource()).setCursor(newCursor);
    }

    public void keyReleased(KeyEvent e) {
        // Key release goes through the same re-check as key press.
        keyPressed(e);
    }

    public void keyTyped(KeyEvent e) {
    }

    //
    // Hierarchy Listener interface:
    //

    public void hierarchyChanged(HierarchyEvent e) {
        // Only logs the change flags, the component's state and the HierarchyEvent constants to
        // standard output. No drag state changes.
        System.out.println("Hierarchy changed: " + e.getChangeFlags() + " (isShowing=" + e.getComponent().isShowing() + ", isDisplayable=" + e.getComponent().isDisplayable() + ")");
        System.out.println("  ANCESTOR_MOVED=" + HierarchyEvent.ANCESTOR_MOVED);
        System.out.println("  ANCESTOR_RESIZED=" + HierarchyEvent.ANCESTOR_RESIZED);
        System.out.println("  DISPLAYABILITY_CHANGED=" + HierarchyEvent.DISPLAYABILITY_CHANGED);
        System.out.println("  HIERARCHY_CHANGED=" + HierarchyEvent.HIERARCHY_CHANGED);
        System.out.println("  HIERARCHY_FIRST=" + HierarchyEvent.HIERARCHY_FIRST);
        System.out.println("  HIERARCHY_LAST=" + HierarchyEvent.HIERARCHY_LAST);
        System.out.println("  PARENT_CHANGED=" + HierarchyEvent.PARENT_CHANGED);
        System.out.println("  SHOWING_CHANGED=" + HierarchyEvent.SHOWING_CHANGED);
    }

    /**
     * Finds the element at the pointer in a target component. As side effects it sets iAction and,
     * when an element is found, iRectLine and iRectBox in layered-pane coordinates. Null means
     * there is no valid target here.
     */
    private ValueObject getModelObject(Component inParent, Point inPointOnParent, int inAction) {

        if (iJobModel == null) {
            return null;
        }

        if (inParent instanceof BV_Thumbs) {
            // ------------------------------------------------------------
            // Special handling for page and sheet (ONLY THUMBNAIL PANELS)
            // ------------------------------------------------------------
            BV_Thumb thumb = ((BV_Thumbs) inParent).getThumbnailAt(inPointOnParent.x, inPointOnParent.y);

            // A point in the gap between thumbs is retried one pixel to the right.
            if (thumb == null) {
                thumb = ((BV_Thumbs) inParent).getThumbnailAt(inPointOnParent.x + 1, inPointOnParent.y);
            }
            if (thumb == null) {
                return null;
            }
            Rectangle thumbBounds = thumb.getBounds();
            boolean shouldDrop;
            iAction = inAction;
            if (inAction == DnDConstants.ACTION_NONE) {
                // distanceToMid is the distance to the thumb's nearer left or right edge. For a
                // width of 100, x offsets of 3 or 95 give 3 and 5, below 8, so the result is COPY
                // (insert), and offset 95, being in the right half, moves to the next thumb. An
                // offset of 40 gives 40, so the result is MOVE onto this thumb.
                int distanceToMid = ((thumbBounds.width) / 2) - Math.abs(((thumbBounds.width) / 2) - (inPointOnParent.x - thumbBounds.x));
                boolean closerToLeft = (inPointOnParent.x - thumbBounds.x <= (thumbBounds.width) / 2);
                if (distanceToMid < THRESHOLD_THUMB && !closerToLeft) {
                    // At the right edge, take the next thumbnail
                    int index = ((BV_Thumbs) inParent).getModel().getIndexByPrimaryKey(thumb.getPrimaryKey());
                    // There is no insertion point after the last thumb, and a thumb unknown to the
                    // model gives no target either.
                    if ((index == (((BV_Thumbs) inParent).getModel().getThumbCount() - 1)) || (index < 0)) {
                        return null;
                    }
                    // The next thumb is taken by component index, so child order must match model
                    // order.
                    thumb = (BV_Thumb) (((BV_Thumbs) inParent).getComponent(index + 1));
                    thumb.getBounds(thumbBounds);
                }
                shouldDrop = (distanceToMid < THRESHOLD_THUMB);
                iAction = shouldDrop ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_MOVE;
            }

            // The bounds are converted into layered-pane coordinates so the indicator labels line
            // up with the thumb on screen.
            thumbBounds = SwingUtilities.convertRectangle(((BV_Thumbs) inParent), thumbBounds, SwingUtilities.getRootPane(((BV_Thumbs) inParent)).getLayeredPane());
            // The line is a 1-pixel-wide strip just left of the thumb, and the box covers the
            // thumb apart from its first pixel column.
            iRectLine = new Rectangle(thumbBounds.x - 1, thumbBounds.y, 1, thumbBounds.height);
            iRectBox = new Rectangle(thumbBounds.x + 1, thumbBounds.y, thumbBounds.width - 1, thumbBounds.height);

            return (ValueObject) thumb.getPrimaryKey();

        } else if (inParent instanceof BV_Table) {
            // --------------------------------------
            // Special handling for table components
            // --------------------------------------
            BV_Table currentSource = (BV_Table) inParent;
            Point selectionPoint = new Point(inPointOnParent.x, inPointOnParent.y);
            // A point exactly on a row boundary is retried one pixel lower.
            int actionRow = currentSource.rowAtPoint(selectionPoint);
            if (actionRow < 0) {
                //  Try something else
                actionRow = currentSource.rowAtPoint(new Point(inPointOnParent.x, inPointOnParent.y + 1));
            }
            if (actionRow < 0) {
                return null;
            }
            iAction = inAction;
            if (inAction == DnDConstants.ACTION_NONE) {
                // This assumes every row has the same height. With a row height of 20, y = 47 is
                // row 2 at offset 7, so the distance is 7, giving MOVE onto row 2. y = 58 is
                // offset 18, distance 2, lower half, so the target is row 3 with COPY. y = 41
                // gives COPY before row 2.
                int distanceToMid = ((currentSource.getRowHeight()) / 2) - Math.abs(((currentSource.getRowHeight()) / 2) - (inPointOnParent.y - actionRow * currentSource.getRowHeight()));
                if (distanceToMid < THRESHOLD_TABLE && (inPointOnParent.y - actionRow * currentSource.getRowHeight() > (currentSource.getRowHeight()) / 2)) {
                    // At the lower edge, take the row below
                    actionRow++;
                    // Moving below the last row gives no target.
                    if (currentSource.getRowCount() <= actionRow) {
                        return null;
                    }
                }
                iAction = (distanceToMid >= THRESHOLD_TABLE) ? DnDConstants.ACTION_MOVE : DnDConstants.ACTION_COPY;
            }

            Rectangle nearest = currentSource.getBounds();
            JLayeredPane pnl = SwingUtilities.getRootPane(currentSource).getLayeredPane();
            // The table bounds are converted from its parent's coordinates to the layered pane.
            // The line sits 1 pixel above the target row's top and the box covers that row across
            // the full table width.
            nearest = SwingUtilities.convertRectangle(currentSource.getParent(), nearest, pnl);
            iRectLine = new Rectangle(nearest.x, nearest.y + (actionRow) * currentSource.getRowHeight() - 1, nearest.width, 1);
            iRectBox = new Rectangle(nearest.x, nearest.y + (actionRow) * currentSource.getRowHeight(), nearest.width, currentSource.getRowHeight());

            BV_TableAdapter model = (BV_TableAdapter) currentSource.getModel();
            // The view row is mapped to the model index before the object is read.
            return (ValueObject) model.getModelObject(model.getIndexes()[actionRow]);

        } else {
            // Components other than thumbnail panels and tables cannot be drop targets.
            JM_Log.error("Unsupported drop component (" + inParent.getClass().getName() + ")!!!");
            return null;
        }
    }

    /**
     * Decides whether the current selection may be dropped at this point and shows the matching
     * indicator. It returns true only for an unlocked target whose mode matches the selection's
     * file type.
     */
    private boolean accept(Component inParent, Point inPointOnParent, int inAction) {

        // The component and point are recorded before any check, so keyPressed can re-run this
        // even after a refusal.
        iLastAcceptComponent = inParent;
        iLastAcceptLocation = inPointOnParent;
        iElement = null;

        if (iJobModel == null) {
            return false;
        }

        try {
            iJobModel.lockRead();
            iElement = getModelObject(inParent, inPointOnParent, inAction);
            // Dropping onto the first dragged element itself is refused and both indicators are
            // hidden.
            if ((iElement != null) && (iSelection != null) && (! iSelection.isEmpty()) && iElement.getId().equals(((ValueObject)iSelection.iterator().next()).getId())) {
                if (iLineLabel != null) {
                    iLineLabel.setVisible(false);
                }
                if (iBoxLabel != null) {
                    iBoxLabel.setVisible(false);
                }
                return false;
            }
            // Without a target or rectangles, nothing is drawn, and the result depends only on
            // whether an element was found.
            if ((iElement == null) || (iRectLine == null) || (iRectBox == null)) {
                if (iLineLabel != null) {
                    iLineLabel.setVisible(false);
                }
                if (iBoxLabel != null) {
                    iBoxLabel.setVisible(false);
                }
                return (iElement != null);
            }

            // The box image is rebuilt only when the rectangle's size has changed. Otherwise the
            // existing label is just moved.
            if (iBoxLabel == null) {
                Image img = getBoxImage(iRectBox);
                iBoxLabel = new JLabel(new ImageIcon(img));
                iBoxLabel.setSize(img.getWidth(inParent), img.getHeight(inParent));
            } else if ((iBoxLabel.getWidth() != iRectBox.width) || (iBoxLabel.getHeight() != iRectBox.getHeight())) {
                Image img = getBoxImage(iRectBox);
                iBoxLabel.setIcon(new ImageIcon(img));
                iBoxLabel.setSize(img.getWidth(inParent), img.getHeight(inParent));
            }

            // The line image is kept when the label already fits either orientation: a horizontal
            // rectangle of height 1 with a label as wide and 4 high, or a vertical one of width 1
            // with a label as high and 4 wide. A 300x1 rectangle with a 300x4 label keeps the old
            // image.
            if (iLineLabel == null) {
                Image img = getLineImage(iRectLine);
                iLineLabel = new JLabel(new ImageIcon(img));
                iLineLabel.setSize(img.getWidth(inParent), img.getHeight(inParent));
            } else if (((iLineLabel.getWidth() != iRectLine.width) || (iLineLabel.getHeight() != 4) || (iRectLine.height != 1)) &&
                       ((iLineLabel.getHeight() != iRectLine.height) || (iLineLabel.getWidth() != 4) || (iRectLine.width != 1))) {
                Image img = getLineImage(iRectLine);
                iLineLabel.setIcon(new ImageIcon(img));
                iLineLabel.setSize(img.getWidth(inParent), img.getHeight(inParent));
            }

            boolean isPageSlotLayer = iElement instanceof PageSlotLayer;
            // Indicators appear only over page slot layers: the line for COPY and the box for
            // MOVE. Other element types show neither, even when they are accepted.
            iLineLabel.setVisible(iAction == DnDConstants.ACTION_COPY && isPageSlotLayer ? true : false);
            iLineLabel.setLocation(iRectLine.x, iRectLine.y);
            iBoxLabel.setVisible(iAction == DnDConstants.ACTION_MOVE && isPageSlotLayer ? true : false);
            iBoxLabel.setLocation(iRectBox.x, iRectBox.y);

            // Check locked state
            boolean locked = true;
            int fileType = 0;
            if (iElement instanceof Imposition) {
                locked = ((Imposition) iElement).getLocked();
                fileType = ((Imposition) iElement).getMode();
            } else if (iElement instanceof Book) {
                locked = ((Book) iElement).getTheImposition().getLocked();
                fileType = ((Book) iElement).getTheImposition().getMode();
            } else if (iElement instanceof ImpositionLayer) {
                locked = ((ImpositionLayer) iElement).getTheImposition().getLocked();
                fileType = ((ImpositionLayer) iElement).getTheImposition().getMode();
            } else if (isPageSlotLayer) {
                locked = ((PageSlotLayer) iElement).getTheImpositionLayer().getTheImposition().getLocked();
                fileType = ((PageSlotLayer) iElement).getTheImpositionLayer().getTheImposition().getMode();
            }
            if (locked) {
                return false;
            }

            // Check mode
            boolean imposGS = (fileType == FastTrackConstants.IMP_MODE_GRS);
            boolean fileGS = (iSelectionFileType == 1);
            if (imposGS != fileGS) {
                return false;
            }
        } finally {
            // The finally block releases the lock on each early return as well.
            iJobModel.unlockRead();
        }

        return (iElement != null);
    }

    private void drop() {
        // Every drop in this class uses the non-undoable variant.
        drop(false);
    }

    private void drop(boolean inUndoable) {
        // Only a copy or move decided during the drag can lead to an assignment.
        if ((iAction != DnDConstants.ACTION_COPY) && (iAction != DnDConstants.ACTION_MOVE)) {
            return;
        }

        if ((iElement != null) && (iSelection != null) && (iJobModel != null)) {
            // A mixed or unknown selection type is never assigned.
            if (iSelectionFileType == 0) {
                // TODO: make dialog for this condition
                return;
            }
            try {
                // The lock is held only while the drop is checked and the worker is started. The
                // worker takes its own lock later.
                iJobModel.lockRead();

                // accept may return true for impositions, books and imposition layers, but only
                // page slot layers lead to an assignment.
                if (!(iElement instanceof PageSlotLayer)) {
                    return;
                }

                PageSlotLayer psl = (PageSlotLayer) iElement;
                Imposition imposition = psl.getTheImpositionLayer().getTheImposition();
                // The lock and mode checks from accept are repeated here against the model as it
                // stands at release time.
                if (imposition.getLocked()) {
                    return;
                }

                // Validations
                boolean imposGS = (imposition.getMode() == FastTrackConstants.IMP_MODE_GRS);
                boolean fileGS = (iSelectionFileType == 1);
                if (imposGS != fileGS) {
                    return;
                }
                if ((iSelection != null) && (!iSelection.isEmpty()) && iElement.getId().equals(((ValueObject) iSelection.iterator().next()).getId())) {
                    // Same as we dragged
                    return;
                }

                // The drag state is copied into final locals because mouseReleased clears
                // iSelection right after this method returns, while the worker runs later.
                final String startId = iElement.getId();
                final ValueObject startObj = iElement;
                final ValueObject.Collection elements = iSelection;
                final String elementType = elements.getElementType();
                final String jobId = iSelection.getJobId();
                final int action = iAction;
                final boolean assignNoSort = iAssignNoSort;
                // The service call runs on a separate thread so the event thread stays responsive
                // during the assignment.
                Thread reAssignThread = new Thread(new Runnable() {
                    public void run() {
                        String id = null;
                        JM_Client jobModel = iJobModel;

                        // Set imposition state to 'assigning'
                        Hashtable stateMap = new Hashtable();
                        try {
                            jobModel.lockRead();
                            stateMap.put(imposition.getId(), "PageView.Impositions.Table.Action.Assigned");
                            stateMap.put(psl.getThePageSlot().getTheReaderSpread().getTheBook().getId(), "PageView.Impositions.Table.Action.Assigned");
                            stateMap.put(psl.getTheImpositionLayer().getId(), "PageView.Impositions.Table.Action.Assigned");
                            Collection plates = EntityConvertorLib.convert(jobModel, imposition.getId(), "Imposition", "Plate", null);
                            plates.addAll(EntityConvertorLib.convert(jobModel, imposition.getId(), "Imposition", "Separation", null));
                            for (Iterator iter = plates.iterator(); iter.hasNext(); ) {
                                stateMap.put(iter.next(), "PageView.Impositions.Table.Action.Assigned");
                            }
                        } finally {
                            jobModel.unlockRead();
                        }

                        try {
                            // The feedback is registered before the service call, and the finally
                            // block below removes it whatever the outcome.
                            jobModel.addFeedback(stateMap, this);
                            PageAssignerService par = PageAssignerServiceUtil.getHome().create();
                            try {
                                // The action and sort flag are the values copied when the drop
                                // happened, like the final locals above.
                                id = par.assignPages(jobId, elementType, elements.getId(), assignNoSort, action, startId);
                            } catch (ReassignException re) {
                                // On a reassignment infringement, the handler decides with no
                                // parent component. If it returns true, the call is repeated with
                                // the extra true argument. Otherwise id becomes startId, which
                                // later makes an empty table range. Other reassignment errors go
                                // to the outer handler.
                                if (ExceptionHandler.isReassignmentInfringement(re)) {
                                    if ((ExceptionHandler.handleReassignmentInfringement(null, re))) {
                                        id = par.assignPages(jobId, elementType, elements.getId(), assignNoSort, action, startId, true);
                                    } else {
                                        id = startId;
                                    }
                                } else {
                                    throw re;
                                }
                            }
                            final String resultId = id;
                            // Swing components may only be touched on the event thread, so the
                            // result is applied there.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    try {
                            jobModel.lockRead();
                            try {
                                // The returned id is looked up with the element type of the drop
                                // anchor.
                                ValueObject dropped = (resultId == null) ? null : iJobModel.getElement(resultId, startObj.getInfoElementType());

                                // Select the assigned range in the drop target
                                if (iLastAcceptComponent != null) {
                                    if (iLastAcceptComponent instanceof ISP_TableSlots) {
                                        ISP_TableSlots table = (ISP_TableSlots) iLastAcceptComponent;
                                        ISP_TableAdapterSlots model = (ISP_TableAdapterSlots) (table.getModel());

                                        int iStart = model.getRowForId(startId);
                                        // The range runs from the start row to the row just before
                                        // the returned id. For example, start row 5 and result row
                                        // 9 select rows 5 to 8. When startId is returned, iEnd =
                                        // iStart - 1, so nothing is selected.
                                        int iEnd = (resultId == null) ? model.getRowCount() - 1 : model.getRowForId(resultId) - 1;
                                        table.clearSelection();
                                        // The range is in model rows, so each row is mapped to its
                                        // view row before it is selected.
                                        int[] inverted = model.getInvertedIndexes();
                                        for (int i = iStart; i <= iEnd; i++) {
                                            table.getSelectionModel().addSelectionInterval(inverted[i], inverted[i]);
                                        }
                                        // Scrolls to the last selected row, using row 0 when iEnd
                                        // is 0 or less.
                                        table.scrollRectToVisible(new Rectangle(0,
                                                                                inverted[iEnd > 0 ? iEnd : 0] * table.getRowHeight(),
                                                                                table.getWidth(),
                                                                                table.getRowHeight()));
                                    } else if (iLastAcceptComponent instanceof BV_Thumbs) {
                                        BV_Thumbs thumbs = (BV_Thumbs) iLastAcceptComponent;
                                        int iStart = thumbs.getModel().getIndexByPrimaryKey(startObj);
                                        // The thumbnail range ends before the returned element, or
                                        // at the last component when the element is not found.
                                        int iEnd = (dropped != null) ? (thumbs.getModel().getIndexByPrimaryKey(dropped) - 1) : (thumbs.getComponentCount() - 1);
                                        thumbs.getSelectionModel().setSelectionInterval(iStart, iEnd);
                                        final BV_Thumb endThumb = thumbs.getThumbnail(iEnd);
                                        // Scrolling is queued as a further event-thread task, so
                                        // it runs after the current one.
                                        SwingUtilities.invokeLater(new Runnable() {
                                            public void run() {
                                                endThumb.scrollRectToVisible(new Rectangle(0, 0, endThumb.getWidth(), endThumb.getHeight()));
                                            }
                                        });
                                    }
                                    // Focus returns to the drop target so keyboard actions apply
                                    // to the new selection.
                                    iLastAcceptComponent.requestFocus();
                                }
                            } finally {
                                jobModel.unlockRead();
                            }
                                    } catch (Exception ex) {
                                        // Failures while updating the view are reported through
                                        // the exception handler, not thrown.
                                        ExceptionHandler.handleException(null, ex);
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            // Service failures, including rethrown reassignment errors, are
                            // reported here, and no selection change follows.
                            ExceptionHandler.handleException(null, ex);
                        } finally {
                            jobModel.removeFeedback(stateMap.keySet(), this);
                        }
                    }
                });
                // The drop returns right after starting the worker, and the assignment finishes
                // asynchronously.
                reAssignThread.start();
            } catch (Exception e) {
                JM_Log.error(e.getMessage(), e);
            } finally {
                iJobModel.unlockRead();
            }
            // The default cursor is restored on the first registered target's window, so at least
            // one drop target must be registered.
            BGUtilities.WOAForComponent(iActiveComponents.firstElement()).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
