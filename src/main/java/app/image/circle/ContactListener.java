/*
 * Callback interface whose one method receives the selected contact model.
 */
package app.image.circle;

import com.vallevel.rbt.baseline.model.ContactModelDTO;

public interface ContactListener
{
	public void onContactSelected(ContactModelDTO contactModel);
}
