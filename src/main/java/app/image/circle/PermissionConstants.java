/*
 * Fixed arrays of Android permission names grouped by feature. Contacts and storage each hold a
 * read and a write permission, while audio and phone state hold one each.
 */
package app.image.circle;

import android.Manifest;

public class PermissionConstants
{
	public static final String[] contactPermissions = new String[]
	{
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS
	};

	public static final String[] audioPermissions = new String[]
	{
			Manifest.permission.RECORD_AUDIO
	};

	public static final String[] phoneStatePermissions = new String[]
	{
			Manifest.permission.READ_PHONE_STATE
	};

	public static final String[] storagePermissions = new String[]
	{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};
}
