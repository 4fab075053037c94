/*
 * Management operations of the pagelist approval service: start by default or with user, password
 * and URL, approve or reject by string, stop, unsubscribe, list, test, and deliver a JMS message.
 */
package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

import javax.jms.Message;

public interface PagelistApprovalServiceMBean
{

	void start();

	void start(String aUserName, String aPassword, String aURL) throws RemoteException;

	void approve(String aTicketId) throws RemoteException;

	void reject(String aTicketId) throws RemoteException;

	void stop() throws RemoteException;

	void unsubscribe() throws RemoteException;

	String list() throws RemoteException;

	String test() throws RemoteException;

	void onMessage(Message message) throws RemoteException;
}
