package com.dorviza.server.buc.clt;

import java.io.Serializable;

/** An access point handed to a service that listens for it (SAP_TProxy.startSAPIDOCServer); callers only pass it on. */
public class BUC_TPoint implements Serializable
{
}
