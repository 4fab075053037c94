/*
 * An empty layer between BookBean and BookBeanCMP that adds no behaviour.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class BookBeanImpl extends BookBean

{

}
