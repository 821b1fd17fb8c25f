package com.selmeria.popkorn.gujarati.model;

/**
 * A standard offered in the promo-card spinner. The spinner's ArrayAdapter shows toString(), so
 * it returns the name.
 */
public class StandardMaster
{
	private int standardId;
	private String standardName;

	public StandardMaster(int standardId, String standardName)
	{
		this.standardId = standardId;
		this.standardName = standardName;
	}

	public int getStandardId()
	{
		return standardId;
	}

	@Override
	public String toString()
	{
		return standardName;
	}
}
