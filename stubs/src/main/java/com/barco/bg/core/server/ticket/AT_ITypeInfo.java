// Stand-in for the platform's ticket parameter type description (what kind of value a task option holds).
package com.barco.bg.core.server.ticket;

public interface AT_ITypeInfo
{
}
