/*
 * Mutable record of one product usage entry: licence number, product and product function ids,
 * device id, usage date as a string, and standard and subject ids. Each field is read and written
 * only through a plain getter and setter with no checks, so the ints default to 0 and the strings
 * to null until set.
 */
package com.selmeria.popkorn.gujarati.model;

public class TableProductUsage
{
	private String licenceNumber;
	private int ProductId;
	private int ProductFunctionId;
	private String DeviceId;
	private String UsageDate;
	private int StandardId;
	private int SubjectId;


	public String getLicenceNumber(){
		return licenceNumber;
	}
	public void setLicenceNumber(String licenceNumber){
		this.licenceNumber=licenceNumber;
	}

	public int getProductId()
	{
		return ProductId;
	}

	public void setProductId(int productId)
	{
		ProductId = productId;
	}

	public int getProductFunctionId()
	{
		return ProductFunctionId;
	}

	public void setProductFunctionId(int productFunctionId)
	{
		ProductFunctionId = productFunctionId;
	}

	public String getDeviceId()
	{
		return DeviceId;
	}

	public void setDeviceId(String deviceId)
	{
		DeviceId = deviceId;
	}

	public String getUsageDate()
	{
		return UsageDate;
	}

	public void setUsageDate(String usageDate)
	{
		UsageDate = usageDate;
	}

	public int getStandardId()
	{
		return StandardId;
	}

	public void setStandardId(int standardId)
	{
		StandardId = standardId;
	}

	public int getSubjectId()
	{
		return SubjectId;
	}

	public void setSubjectId(int subjectId)
	{
		SubjectId = subjectId;
	}
}
