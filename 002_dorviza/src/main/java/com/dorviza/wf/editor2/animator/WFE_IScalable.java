package com.dorviza.wf.editor2.animator;

/**
 * Interface for supporting Animations for the elements that can be rescaled
 */
public abstract interface WFE_IScalable
{
  /**
   * Set the scaling factor for the Widget on the x axis.
   * 
   * @param pScale
   */
  public abstract void setScaleX (double pScale);

  /**
   * Gets the Scaling factor for the x axis
   * 
   * @return
   */
  public abstract double getScaleX ();

  /**
   * Set the scaling factor for the Widget on the y axis.
   * 
   * @param pScale
   */
  public abstract void setScaleY (double pScale);

  /**
   * Gets the Scaling factor for the y axis
   * 
   * @return
   */
  public abstract double getScaleY ();
  
  /**
   * Used in conjunction with Animators to force invalidation.
   */
  public abstract void revalidateImmediately ();
  
  /**
   * Gets the accelerator value used when animating the scale.
   */
  public abstract double getAccelerator ();
}
