/*
 * An empty layer between BarCodeBean and BarCodeBeanCMP that adds no behaviour.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class BarCodeBeanImpl extends BarCodeBean

{

}
