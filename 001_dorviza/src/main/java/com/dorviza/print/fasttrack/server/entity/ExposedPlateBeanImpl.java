package com.dorviza.print.fasttrack.server.entity;

/**
 * Bean implementation class for Enterprise Bean: ExposedPlate
 */
public abstract class ExposedPlateBeanImpl extends ExposedPlateBean {

}
