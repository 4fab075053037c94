// Stand-in for the platform's mail sender interface (M_IMailSender).
package com.barco.bg.core.server.gen.mail;

public interface M_IMailSender
{
  void SendMail(M_TMsg pMessage) throws Exception;
}
