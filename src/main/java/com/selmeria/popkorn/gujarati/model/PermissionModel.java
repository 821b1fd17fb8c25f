package com.selmeria.popkorn.gujarati.model;

/**
 * One runtime permission shown on the permission screen: the manifest permission string and the
 * name and detail text the list displays for it.
 */
public class PermissionModel
{
	private String permission;
	private String permissionName;
	private String permissionDetail;

	public String getPermission()
	{
		return permission;
	}

	public void setPermission(String permission)
	{
		this.permission = permission;
	}

	public String getPermissionName()
	{
		return permissionName;
	}

	public void setPermissionName(String permissionName)
	{
		this.permissionName = permissionName;
	}

	public String getPermissionDetail()
	{
		return permissionDetail;
	}

	public void setPermissionDetail(String permissionDetail)
	{
		this.permissionDetail = permissionDetail;
	}
}
