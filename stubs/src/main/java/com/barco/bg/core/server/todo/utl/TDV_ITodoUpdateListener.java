// Stand-in for the to-do checker's listener (TDV_ITodoUpdateListener): told the user's current to-do count.
package com.barco.bg.core.server.todo.utl;

public interface TDV_ITodoUpdateListener
{
	void SetTodoCount(int pCount);
}
