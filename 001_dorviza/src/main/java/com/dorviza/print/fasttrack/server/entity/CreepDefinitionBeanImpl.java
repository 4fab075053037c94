package com.dorviza.print.fasttrack.server.entity;

/**
 * Bean implementation class for Enterprise Bean: CreepDefinition
 */
public abstract class CreepDefinitionBeanImpl extends CreepDefinitionBean {
}
