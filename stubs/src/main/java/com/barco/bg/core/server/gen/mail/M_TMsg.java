// Stand-in for the platform's mail message (M_TMsg): the code only passes it on to a mail sender.
package com.barco.bg.core.server.gen.mail;

public class M_TMsg implements java.io.Serializable
{
}
