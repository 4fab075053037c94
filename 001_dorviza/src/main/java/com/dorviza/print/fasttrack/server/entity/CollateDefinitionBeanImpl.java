/*
 * An empty layer between CollateDefinitionBean and CollateDefinitionBeanCMP that adds no
 * behaviour.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class CollateDefinitionBeanImpl extends CollateDefinitionBean
{

}
