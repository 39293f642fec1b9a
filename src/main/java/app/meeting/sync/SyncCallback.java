/*
 * Callback the host app supplies to receive the update and hit events that MeetingApplication
 * forwards.
 */
package app.meeting.sync;

public interface SyncCallback {

  void onUpdate();

  void onHit();
}
