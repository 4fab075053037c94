package com.dorviza.wf.editor2.loc;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

/**
 * Interface through which we supply images used or referenced throughout the editor.
 */
public interface WFE_IImageProvider
{
  /**
   * Close feedback image that goes over the op image to indicate that the feedback will be closed upon mouse out
   */
  public abstract Image getCloseFeedbackImage ();

  /**
   * Image used to indicate a warning.
   */
  public abstract Image getWarningImage ();

  /**
   * Default image to use for operation (work flow function component) icons.
   */
  public abstract Image getOperationImage ();

  /**
   * Special image showing work flow function on hold
   */
  public abstract Image getOperationOnHoldImage ();

  /**
   * Special image showing work flow function on hold until condition
   */
  public abstract Image getOperationOnHoldUntilImage ();
  
  /**
   * image for edit sticky note editor bar button
   */
  public abstract Image getEditStickyNoteImage();

  /**
   * image for edit color of sticky note bar button.
   */
  public abstract Image getEditColorStickyNoteImage();

  /**
   * close sticky note editor bar icon image
   */
  public abstract Image getCloseStickyNoteImage();

  /**
   * done editing sticky note button.
   */
  public abstract Image getDoneEditingStickyNoteImage ();
  
  /**
   * resize icon image for sticky note 
   */
  public abstract Image getResizeStickyNoteImage();

  /**
   * Insets for the operation image, used for padding the label dynamically for each operation so that the text never
   * overlaps the operation icon image.
   */
  public abstract Insets getOperationImageInsets ();

  /**
   * Cursor to use for the zoom in operation.
   */
  public abstract Cursor getZoomInCursor ();

  /**
   * Cursor to use for the zoom out operation.
   */
  public abstract Cursor getZoomOutCursor ();
}
