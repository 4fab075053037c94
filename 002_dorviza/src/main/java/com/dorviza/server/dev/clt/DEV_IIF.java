package com.dorviza.server.dev.clt;

/** Names shared by the device server and its clients. */
public interface DEV_IIF
{
	/** Columns of a cutting table's job list (the names are the column keys). */
	enum TabJobCol
	{
		Name, Status, Material, Copies, CopiesProduced, CopiesRejected, CreationDate, StartDate, FinishDate,
		CustomerID, CustomerName, CuttingProfile, EstimatedCuttingTime, ActualCuttingTime, MediaX, MediaY,
		Operator, Optimisation, ProductionSetup, TableName, ToolingPreset
	}
}
