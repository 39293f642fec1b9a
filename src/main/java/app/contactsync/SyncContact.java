package app.contactsync;

/**
 * One phone number of a device contact, as read for the contact sync and as kept in
 * contact_sync.db. Two entries are the same when their phone numbers are.
 */
public class SyncContact {
    public String rawContactId;
    public String contactId;
    public String name;
    public String phoneNumber;
    public String accountName;
    public String linkText;
    public boolean synced;
    public int status;

    public SyncContact(String rawContactId, String contactId, String name, String phoneNumber, String accountName, String linkText) {
        this.rawContactId = rawContactId;
        this.contactId = contactId;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.accountName = accountName;
        this.linkText = linkText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SyncContact.class != o.getClass()) return false;
        SyncContact that = (SyncContact) o;
        return phoneNumber != null ? phoneNumber.equals(that.phoneNumber) : that.phoneNumber == null;
    }

    @Override
    public int hashCode() {
        return phoneNumber != null ? phoneNumber.hashCode() : 0;
    }
}
