/*
 * Lets the user pick one phone contact, either to return it to the calling screen or to send its
 * number in an add-child request. handleIntent reads an optional ContactData, holding an earlier
 * choice and numbers already set, plus an add-child flag. loadData builds the list and asks for
 * contact permission. Once permission is granted, LoadContactsTask loads device contacts off the
 * main thread, drops the already-set ones and finds the earlier choice. Each search edit rebuilds
 * the adapter from allContacts, and the add button packs the adapter's selection back into
 * ContactData. The adapter field is shared and gets replaced, so each step works with whichever
 * adapter is current.
 */
package com.vallevel.rbt.baseline.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.circle.AppUtils;
import app.activity.callbacks.ContactResultCallback;
import app.ui.base.BaseActivity;
import app.activity.adapter.ContactsAdapter;
import app.dialog.DialogHelper;
import app.image.circle.PermissionConstants;

import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.baseline.widget.RecyclerViewFastScroller;
import com.vallevel.rbt.du.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ContactViewActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public ProgressDialog progressDialog;
    /**
     * Carries the incoming earlier choice and already-set numbers; onClick fills this same object
     * with the new choice and hands it back.
     */
    public ContactData contactData;
    public ContactsAdapter adapter;
    /**
     * Built in loadData from the already-set map and stays null when that map is absent or empty;
     * every adapter created, including those the search builds, receives it.
     */
    public ArrayList<ContactsAdapter.ContactItem> checkedContacts;
    /**
     * Cleared and refilled on each search edit rather than reallocated, so an adapter built on it
     * sees the new contents.
     */
    public ArrayList<ContactModelDTO> filteredContacts = new ArrayList<>();
    /**
     * Full list from the last successful load, minus already-set contacts; the search filters from
     * it.
     */
    public ArrayList<ContactModelDTO> allContacts = new ArrayList<>();
    /**
     * Backs the first adapter made in loadData, so refilling it in onPostExecute and notifying
     * updates that adapter without recreating it.
     */
    public ArrayList<ContactModelDTO> displayedContacts = new ArrayList<>();
    private ArrayList<ContactModelDTO> getAllContacts() { return allContacts; }
    private ArrayList<ContactModelDTO> getContacts() { return displayedContacts; }
    public EditText searchEditText;
    /**
     * When true, the add button sends a request for the selected number instead of returning a
     * result.
     */
    public boolean isAddChild = false;

    @Override
    public int getLayoutResId() {
        return R.layout.callers_contact_activity;
    }

    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void handleIntent(Intent intent) {
        // Both extras are optional; without them contactData stays null and isAddChild stays
        // false, so the screen runs in plain pick-and-return mode.
        if (intent != null && intent.hasExtra("key:contact")) {
            contactData = (ContactData) intent
                    .getSerializableExtra("key:contact");
        }
        if (intent != null && intent.hasExtra("key:is_add_child")) {
            isAddChild = intent
                    .getBooleanExtra("key:is_add_child",false);
        }
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {
        recyclerView = findViewById(R.id.recyclerView);
        findViewById(R.id.cancel_contact).setOnClickListener(this);
        findViewById(R.id.add_contact).setOnClickListener(this);
        searchEditText = findViewById(R.id.edt_tool_search);
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED with no data, so no ContactData reaches the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_contact) {
            AppUtils.hideKeyboard(this, getWindow().getDecorView()
                    .getRootView());
            // No setResult here; an activity that never sets a result returns RESULT_CANCELED to
            // its caller.
            finish();
        } else if (view.getId() == R.id.add_contact) {
            AppUtils.hideKeyboard(this, getWindow().getDecorView()
                    .getRootView());

            // With nothing selected the tap is ignored and the screen stays open.
            if(adapter.getSelectedMobileNumber() == null){
                return;
            }

            if (adapter != null) {
                if (contactData == null) {
                    // A fresh ContactData is created when none came in, so the returned result
                    // always carries an object.
                    contactData = new ContactData();
                }
                if (adapter.getSelectedMobileNumber() != null) {
                    // doInBackground stores selectedPosition one higher than the list index, hence
                    // the minus one: a value of 3 reads index 2 of the adapter's contacts, and -1
                    // means no selection.
                    contactData.setSelectedContact(adapter.selectedPosition == -1 ? null : adapter.contacts.get(adapter.selectedPosition-1));
                }
                if (adapter.alreadySetItems != null) {
                    // Rebuilt from the adapter's alreadySetItems as number to selected flag, so
                    // unticked numbers stay in the map with false; a number listed twice keeps its
                    // last flag.
                    Map<String, Boolean> alreadySetNumbers = new HashMap<>();
                    for (ContactsAdapter.ContactItem contactItem : adapter.alreadySetItems) {
                        alreadySetNumbers.put(contactItem.mobileNumber, contactItem.selected);
                    }

                    contactData.setAlreadySetContacts(alreadySetNumbers);
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            // In plain mode the ContactData goes back under the same key handleIntent reads.
            if(!isAddChild) {
                Intent intent = new Intent();
                intent.putExtra("key:contact", contactData);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // In add-child mode only the selected contact's number is sent; the non-cancelable
                // dialog shown first stays up until showLoading(false, ...) is called, and
                // ContactResultCallback receives this activity.
                ContactModelDTO selectedContactItem = contactData.getSelectedContact();
                String mobileNumber = selectedContactItem.getMobileNumber();
                showLoading(true, null);

                BaselineApplication.instance.getConnector().createChildOperation(mobileNumber, new ContactResultCallback(this));
            }
        }
    }

    @Override
    public String resolveScreenName() {
        return ContactViewActivity.class.getSimpleName();
    }

    public void setupSearchFilter() {
        // Called once from loadData; each edit rebuilds the list and the adapter instead of
        // filtering inside the adapter.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on the name in the default locale:
                // typing "an" keeps names such as "Dan" and "Anton", while contacts with a null
                // name never match a non-empty search.
                String searchString = searchEditText.getText().toString().toLowerCase(Locale.getDefault());

                if(filteredContacts != null) {
                    filteredContacts.clear();
                    if (searchString.length() > 0) {
                        // The current adapter is detached before the list is rebuilt for a
                        // non-empty search.
                        recyclerView.setAdapter(null);
                        for (ContactModelDTO wp : getAllContacts()) {
                            if(wp.getName() != null && wp.getName().toLowerCase(Locale.getDefault()).contains(searchString)) {
                                filteredContacts.add(wp);
                            }
                        }
                    } else {
                        // An empty search restores every loaded contact.
                        filteredContacts.addAll(allContacts);
                    }
                    // The new adapter replaces the field, so onClick reads the selection from the
                    // latest search result; checkedContacts is passed again so each new adapter
                    // gets the already-set state.
                    adapter = new ContactsAdapter(ContactViewActivity.this, filteredContacts, checkedContacts);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * The dialog is created on first use and then reused; it is non-cancelable, so back cannot
     * close it.
     */
    public void showLoading(boolean show, String message) {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        if (show) {
            // A null or empty message falls back to the generic loading text.
            if(TextUtils.isEmpty(message)){
                message = getString(R.string.loading_with_dots);
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        // Converts the already-set map into ContactItems in the map's iteration order; nothing is
        // built when the map is null or empty.
        if (contactData != null && contactData.getAlreadySetContacts() != null
                && contactData.getAlreadySetContacts().size() > 0) {
            checkedContacts = new ArrayList<>();
            Iterator<Map.Entry<String, Boolean>> iterator = contactData.getAlreadySetContacts().entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Boolean> entry = iterator.next();
                checkedContacts.add(new ContactsAdapter.ContactItem(entry.getKey(), entry.getValue()));
            }
        }

        RecyclerViewFastScroller fastScroller = findViewById(R.id.fastscroller);
        // The first adapter is backed by displayedContacts, which is still empty here;
        // LoadContactsTask fills it later.
        adapter = new ContactsAdapter(this, getContacts(), checkedContacts);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 1000 off-screen rows bound instead of recycling them.
        recyclerView.setItemViewCacheSize(1000);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                // Scroller visibility is decided only when the list is laid out from its top item;
                // otherwise it keeps its current state.
                final int firstVisibleItemPosition = findFirstVisibleItemPosition();
                if (firstVisibleItemPosition != 0) {
                    if (firstVisibleItemPosition == -2) {
                        //hide the fastscrollview until we know the count
                        fastScroller.setVisibility(View.GONE);
                    }
                    return;
                }
                // Example: first visible 0 and last visible 9 give 10 items shown, so the scroller
                // appears with 40 items and hides with 10 or fewer.
                final int itemsShown = findLastVisibleItemPosition() - firstVisibleItemPosition + 1;
                //if all items are shown, hide the fastscrollview
                if (adapter.getItemCount() > itemsShown) {
                    fastScroller.setVisibility(View.VISIBLE);
                } else {
                    fastScroller.setVisibility(View.GONE);
                }
            }
        });
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViews(R.layout.recycler_view_fast_scroller,
                R.id.fastscroller_bubble, R.id.fastscroller_handle);
        // Contacts load only after permission is granted; on denial the list stays empty and a
        // failure snackbar explains why.
        permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                new LoadContactsTask(ContactViewActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onPermissionDenied() {
                showSnackBar(AppSnackBar.Type.FAILURE, getString(R.string.contact_permission_denied_msg));
            }
        };

        // 101 is the request code used for this contact-permission answer.
        checkAndRequestPermissions(101, permissionCallback, PermissionConstants.contactPermissions);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        AppUtils.hideKeyboard(this, searchEditText);
        setupSearchFilter();
        // Both branches return false, so the editor still runs its default handling after the
        // keyboard is hidden for search or send.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                AppUtils.hideKeyboard(ContactViewActivity.this, getWindow().getDecorView()
                        .getRootView());
                return false;
            }
            return false;
        });
    }

    /**
     * Inner class that reads and writes the activity's fields directly. Results are applied only
     * while the activity is not destroyed (the inner class keeps it reachable, so activityRef
     * alone always resolves).
     */
    public class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<ContactModelDTO>> {
        /**
         * The activity itself, passed in from onPermissionGranted and used for the contact query.
         */
        public Context context;
        public WeakReference<Activity> activityRef;
        /**
         * Copy of the loaded list taken before already-set contacts are removed; onPostExecute
         * hands it to the adapter as filteredContacts.
         */
        public ArrayList<ContactModelDTO> resultList;

        public LoadContactsTask(Context context) {
            this.context = context;
            this.activityRef = new WeakReference<>((Activity) context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before loading starts, so the dialog shows at once.
            showLoading(true, getString(R.string.loading_contacts));
        }

        @Override
        public ArrayList<ContactModelDTO> doInBackground(Void... voids) {
            // Runs off the main thread; a null result skips all matching and reaches onPostExecute
            // as null.
            ArrayList<ContactModelDTO> contacts = AppUtils.getContacts(context, false);
            if (contacts != null) {
                resultList = new ArrayList<>(contacts);

                // Matching applies only when the screen received ContactData and at least one
                // contact loaded.
                if (contacts.size() > 0 && contactData != null) {
                    if (contactData.getAlreadySetContacts() != null
                            && contactData.getAlreadySetContacts().size() > 0) {
                        ArrayList<ContactModelDTO> alreadySetContacts
                                = new ArrayList<>(contactData.getAlreadySetContacts().size());
                        int totalCount = 0;
                        for (ContactModelDTO contact : contacts) {
                            // Stops scanning once as many contacts have matched as there are
                            // already-set numbers.
                            if (totalCount == contactData.getAlreadySetContacts().size()) {
                                break;
                            }

                            if (contact == null || TextUtils.isEmpty(contact.getMobileNumber())) {
                                continue;
                            }

                            Set<String> mobileNumbers = contactData
                                    .getAlreadySetContacts().keySet();
                            for (String requiredNumber : mobileNumbers) {
                                String contactNumber = contact.getMobileNumber();
                                // A contact matches when its number contains the trimmed required
                                // number as a substring, so a stored number with extra leading
                                // digits still matches; the inner break counts each contact at
                                // most once.
                                if (!TextUtils.isEmpty(contactNumber)
                                        && !TextUtils.isEmpty(requiredNumber)
                                        && contactNumber.contains(AppUtils
                                        .trimPhoneNumber(requiredNumber))) {
                                    alreadySetContacts.add(contact);
                                    totalCount++;
                                    break;
                                }
                            }
                        }
                        // Matched contacts leave the returned list so they are not offered again,
                        // while resultList still holds them.
                        contacts.removeAll(alreadySetContacts);
                    }

                    if (contactData.getSelectedContact() != null
                            && !TextUtils.isEmpty(contactData.getSelectedContact().getMobileNumber())) {
                        String trimmedNumber = AppUtils.trimPhoneNumber(contactData
                                .getSelectedContact().getMobileNumber());
                        // Counting is one-based: a match at list index 2 ends with
                        // selectedPosition 3, and null entries still advance the count. The value
                        // is written to whichever adapter is current.
                        int selectedPosition = 0;
                        for (ContactModelDTO contact : contacts) {
                            if(contact == null) {
                                selectedPosition++;
                                continue;
                            }

                            // First contact whose number contains the trimmed earlier choice wins.
                            if (contact.getMobileNumber().contains(trimmedNumber)) {
                                selectedPosition++;
                                adapter.selectedPosition = selectedPosition;
                                break;
                            }
                            selectedPosition++;
                        }
                    }
                }
            }
            return contacts;
        }

        @Override
        public void onPostExecute(ArrayList<ContactModelDTO> result) {
            super.onPostExecute(result);

            Activity activity = activityRef.get();
            // Results are dropped once the activity is destroyed, so no view or dialog is touched
            // after that.
            if (activity != null && !activity.isDestroyed()) {
                showLoading(false, null);
                if (result == null) {
                    // A failed load only refreshes the list, which stays empty.
                    recyclerView.post(() -> adapter.notifyDataSetChanged());
                } else {
                    // allContacts feeds the search and displayedContacts backs the first adapter;
                    // both receive the same contents.
                    getAllContacts().clear();
                    getAllContacts().addAll(result);
                    getContacts().clear();
                    getContacts().addAll(result);
                    adapter.filteredContacts = resultList;
                    recyclerView.post(() -> adapter.notifyDataSetChanged());
                    if(adapter.selectedPosition > -1) {
                        // Scrolls 200 ms later, after the posted refresh has run, to the one-based
                        // position found in doInBackground.
                        recyclerView.postDelayed(() -> recyclerView.scrollToPosition(adapter.selectedPosition), 200);
                    }
                }
            }
        }
    }

    /**
     * Serializable so it can travel as an intent extra in both directions; a null selectedContact
     * means no choice was made.
     */
    public static class ContactData implements Serializable {
        public Map<String, Boolean> alreadySetContacts;
        public ContactModelDTO selectedContact;

        public Map<String, Boolean> getAlreadySetContacts() {
            return alreadySetContacts;
        }

        public ContactModelDTO getSelectedContact() {
            return selectedContact;
        }

        public void setAlreadySetContacts(Map<String, Boolean> alreadySetContacts) {
            this.alreadySetContacts = alreadySetContacts;
        }

        public void setSelectedContact(ContactModelDTO selectedContact) {
            this.selectedContact = selectedContact;
        }
    }
}
