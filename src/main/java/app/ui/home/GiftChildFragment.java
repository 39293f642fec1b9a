/*
 * Lists the children registered to the current parent, taken from the connector's parent info,
 * shows how many slots are used, and lets the user add or remove children. bindViews looks up the
 * views and enables the add button only for an active user. initView reads those views, so
 * bindViews must run before it; it fills the count text and builds one list entry per child.
 * Removing a child asks for confirmation, then shows a progress dialog and sends the request, and
 * ChildRemoveCallback closes the dialog and reports the result.
 */
package app.ui.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.adapter.GiftContactsAdapter;
import app.dialog.DialogHelper;
import app.ui.base3.BaseFragment;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetParentInfoResponseDTO;
import com.vallevel.rbt.baseline.activities.GiftRbtActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class GiftChildFragment extends BaseFragment implements View.OnClickListener
{
  public RecyclerView childRecyclerView;

  /**
   * Created on the first showProgress call and reused afterwards.
   */
  public ProgressDialog progressDialog;

  public TextView addFriendsView;

  public TextView childCountView;


      /**
   * Factory method to create a new instance of this fragment.
   *
   * @return A new instance of fragment GiftChildFragment.
   */
  public static GiftChildFragment newInstance()
  {
    GiftChildFragment fragment = new GiftChildFragment();
    Bundle args = new Bundle();
    // The bundle is empty and initArguments reads nothing from it.
    fragment.setArguments(args);
    return fragment;
  }

  public GiftChildFragment() { }

  @Override
  public void initArguments(Bundle arguments)
  {

  }

  @Override
  public int getLayoutId()
  {
    return R.layout.fragment_gift_rbt_child;
  }

  @Override
  public void initView(View root)
  {
    List<ChildEntry> displayedChildren = new ArrayList<>();
    // Used without a null check, so parent info must already be loaded when this view is built.
    GetParentInfoResponseDTO info = BaselineApplication.instance.getConnector().getParentInfo();

    int childAllowed = info.getCountLeft();
    // Adding is disabled when no slots remain or when the remaining count exceeds the total.
    if (childAllowed <= 0 || info.getCountLeft() > info.getTotalCount())
    {
      addFriendsView.setEnabled(false);
      childCountView.setText(R.string.max_child_added);
    }
    else
    {

      // For example, total 5 and 2 left format as "3" used of "5".
      String countText = String.format(
          getString(R.string.child_added_count_info),
          ""+(info.getTotalCount()-info.getCountLeft()), ""+info.getTotalCount());
      childCountView.setText(countText);
    }

    List<ContactModelDTO> staticContacts = AppUtils.cachedContacts;

    // Each child starts with its number as both name and mobile number.
    for (int i = 0; i < info.getChilds().size(); i++)
    {
      GetParentInfoResponseDTO.ChildInfo child = info.getChilds().get(i);
      ContactModelDTO childContact = new ContactModelDTO();
      childContact.setName(child.getMsisdn());
      childContact.setMobileNumber(child.getMsisdn());

      // use the name and photo of a matching phone contact, if any
      if (staticContacts != null)
      {
        for (ContactModelDTO staticContact : staticContacts)
        {
          // Because the match uses contains, a contact number with extra leading digits still
          // matches, and the first matching contact wins.
          if (staticContact.getMobileNumber().contains(child.getMsisdn()))
          {
            childContact.setName(staticContact.getName());
            childContact.setPhotoURI(staticContact.getPhotoURI());
            break;
          }
        }
      }

      displayedChildren.add(new ChildEntry(child, childContact));
    }

    // The adapter receives this same list, so a position from the remove listener indexes
    // displayedChildren directly.
    GiftContactsAdapter adapter = new GiftContactsAdapter(getHostActivity(), displayedChildren, new GiftContactsAdapter.ContactRemoveListener()
    {
      @Override
      public void remove(final int position)
      {
        confirmDelete(displayedChildren.get(position));
      }
    });

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    childRecyclerView.setLayoutManager(layoutManager);
    childRecyclerView.setAdapter(adapter);
  }

  @Override
  public void bindViews(View root)
  {
    childRecyclerView = root.findViewById(R.id.gift_child_recycler_view);
    addFriendsView = root.findViewById(R.id.tv_add_friends);
    // For an inactive user the button is disabled and has no click listener.
    if (BaselineApplication.instance.getConnector().isUserActive())
    {
      addFriendsView.setEnabled(true);
      this.addFriendsView.setOnClickListener(this);
    }
    else
    {
      addFriendsView.setEnabled(false);
      this.addFriendsView.setOnClickListener(null);
    }
    childCountView = root.findViewById(R.id.child_count_info_text);
  }

  @Override
  public void initData()
  {

  }

  @Override
  public String createPageTag() {
    return GiftChildFragment.class.getSimpleName();
  }

  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.tv_add_friends)
    {
      ((GiftRbtActivity)getActivity()).openContactPicker();
    }
  }

  /**
   * Builds a non-cancelable dialog on first use, even when the first call dismisses; later calls
   * show or dismiss that same dialog.
   */
  public void showProgress(boolean show)
  {
    if (progressDialog == null)
    {
      progressDialog = DialogHelper.createProgressDialog(getHostActivity());
      progressDialog.setCancelable(false);
    }
    if (show)
    {
      progressDialog.show();
    }
    else
    {
      progressDialog.dismiss();
    }

  }

  /**
   * Pairs a server child record with the contact data shown for it: deletion uses the record's
   * msisdn, and the dialog uses the contact's name.
   */
  public class ChildEntry
  {
    public GetParentInfoResponseDTO.ChildInfo info;

    public ContactModelDTO contact;

    public ChildEntry(GetParentInfoResponseDTO.ChildInfo info, ContactModelDTO contact)
    {
      this.info = info;
      this.contact = contact;
    }
  }

  public void confirmDelete(final ChildEntry contact)
  {
		final ChildEntry entry = contact;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getHostActivity());
		// The name is either the matched contact's name or the bare number.
		alertDialogBuilder.setMessage(String.format(getString(R.string.delete_child_message), contact.contact.getName()))
        .setPositiveButton(R.string.delete_child_ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();
		    	  // Only the positive button deletes; the negative button just closes the dialog.
		    	  deleteChild(GiftChildFragment.this, entry);
          }
        })
        .setNegativeButton(R.string.delete_child_cancel, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();
          }
        });
		alertDialogBuilder.create().show();
  }

  public static void deleteChild(GiftChildFragment cs, ChildEntry entry)
  {
    // The progress dialog is shown before the request so that ChildRemoveCallback can close it on
    // either outcome.
    cs.showProgress(true);
    BaselineApplication.instance.getConnector().updateChildOperation(entry.info.getMsisdn(), new ChildRemoveCallback(cs));
  }
}
