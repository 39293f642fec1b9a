/*
 * Shows a small end-of-call card for a ringback tone and lets the user open that tone to copy it.
 * handleIntent reads the tone, its source, the call state and a contact from intent extras.
 * setupListeners fills the card and picks a title based on whether the user was the caller and
 * whether the source is RBT or MERCHANDISING. The card closes through its dismiss button or a
 * swipe, and the copy button opens the tone through a deep-link intent before closing the card.
 * setupListeners reads the fields handleIntent sets, so it depends on handleIntent having run.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.circle.AppUtils;
import app.ui.base.BaseActivity;
import app.deeplink.intent.DeepLinkIntents;
import app.image.circle.SwipeDismissTouchListener;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.notification.OneSignalNotificationDTO;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

public class TallaVelToCopyWidgetActivity extends BaseActivity {
    public ImageView notificationImage;
    public TextView copySongButton,trackInfo,artistInfo,titleView2;
    public RingBackToneDTO ringbackTone;
    public ImageButton dismissButton;
    public ViewGroup parentLayout,notificationLayout;
    public String source;
    public ContactModelDTO contact;
    /**
     * Defaults to the called side; only a call_state of "caller" sets it to true.
     */
    public boolean isCaller = false ;
    public ViewManager viewManager;
    public View widgetView;

    @Override
    public int getLayoutResId() {
        return R.layout.digital_star_notification_layout;
    }

    @Override
    public void preCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        notificationImage =findViewById(R.id.digital_star_notification_iv);
        copySongButton=findViewById(R.id.tv_copy_song);
        trackInfo=findViewById(R.id.info1);
        artistInfo=findViewById(R.id.info2);
        titleView2=findViewById(R.id.digital_star_title);
        parentLayout=findViewById(R.id.digital_star_parent_layout);
        notificationLayout=findViewById(R.id.notification_parent_layout);
        dismissButton=findViewById(R.id.dismiss_ib);
        widgetView = notificationLayout;
        viewManager = (ViewManager) notificationLayout.getParent();
    }

    @Override
    public void handleIntent(Intent intent) {
        ringbackTone = (RingBackToneDTO) getIntent().getSerializableExtra("ringbackDTO");
        source = (String) getIntent().getSerializableExtra("digital_star_source");
        String state =  getIntent().getStringExtra("call_state");

        // Comparison ignores case; a missing or unrecognised call_state leaves isCaller false, so
        // the card shows a called-side title.
        if(state!=null){
            if(state.equalsIgnoreCase("called")){
              isCaller=false;
            }
            else  if(state.equalsIgnoreCase("caller")){
                isCaller=true;
            }

        }
        // Despite the key, this extra holds a whole ContactModelDTO; only the called-side RBT
        // title uses it.
        contact = (ContactModelDTO) getIntent().getSerializableExtra("contact_name");
    }


    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // Swipes on the card go to SwipeDismissTouchListener, and the callback answers true
        // whenever a touch starts.
        notificationLayout.setOnTouchListener(new SwipeDismissTouchListener(notificationLayout,null, new WidgetDismissCallback() {
            @Override
            public boolean onTouchStarted(Object token) {
                return true;
            }
        }));

        AppUtils.loadAlbumArt(notificationImage,
                ringbackTone.getPrimaryImage(),
                AppConstant.thumbnailSize);
        trackInfo.setText(ringbackTone.getTrackName());
        artistInfo.setText(ringbackTone.getPrimaryArtistName());
        // Four title cases come from the caller or called side combined with an RBT or
        // MERCHANDISING source, compared ignoring case; a null or other source leaves the title
        // text from the layout.
        if(isCaller){
            if(source!=null && source.equalsIgnoreCase("RBT")){
                titleView2.setText(getString(R.string.digital_star_widget_contact_titleA));
            }
            else  if (source!=null && source.equalsIgnoreCase("MERCHANDISING")){
                titleView2.setText(getString(R.string.digital_star_widget_contact_title_recommend));
            }
        }
        else {
            if(source!=null && source.equalsIgnoreCase("RBT")){
                String titleText= getString(R.string.digital_star_widget_contact_titleB);
                if(contact!=null  && contact.getName()!=null) {
                    // The name comes first, then a space, then the title: for a name "Sam",
                    // indexOf finds it at 0, so both spans cover characters 0 to 3.
                    String text = contact.getName() + " " + titleText;
                    SpannableString spannable = new SpannableString(text);
                    // set name color
                    String str = contact.getName();
                    int color = getResources().getColor(R.color.colorAccent);
                    int startIndexOfLink = spannable.toString().indexOf(str);
                    if (startIndexOfLink != -1) {
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                        // Inclusive-inclusive means text inserted at either edge of the name would
                        // also take the accent colour.
                        spannable.setSpan(foregroundColorSpan, startIndexOfLink, startIndexOfLink + str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }


                    // set name font size (13dp)
                    String nameText = contact.getName();
                    int startIndexOfFontSize = spannable.toString().indexOf(nameText);
                    if (startIndexOfFontSize != -1) {
                        // Passing true makes 13 a size in density-independent pixels.
                        spannable.setSpan(new AbsoluteSizeSpan(13, true), startIndexOfFontSize, startIndexOfFontSize + nameText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    titleView2.setText(spannable);
                }else{
                    titleView2.setText(titleText);
                }
                titleView2.setMovementMethod(LinkMovementMethod.getInstance());
                // A transparent highlight keeps the title from tinting when it is touched.
                titleView2.setHighlightColor(Color.TRANSPARENT);
            }
            else  if (source!=null && source.equalsIgnoreCase("MERCHANDISING")){
            titleView2.setText(getString(R.string.digital_star_widget_contact_title_recommend));
        }
        }


        copySongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy request is built as a notification payload of a go-to-content action
                // for this tone's id, and DeepLinkIntents turns it into an intent.
                OneSignalNotificationDTO notificationDTO = new OneSignalNotificationDTO();
                notificationDTO.setAction(OneSignalNotificationDTO.DeepLinkAction.GO_TO_CONTENT.getActionString());
                notificationDTO.setContentType(OneSignalNotificationDTO.OneSignalContentType.RINGBACK_TONE.getOnesignalContentTypeString());
                notificationDTO.setContentId(ringbackTone.getId());
                Intent intent = DeepLinkIntents.notificationIntent(1, TallaVelToCopyWidgetActivity.this, notificationDTO);
                // These extras mark the widget as the source and carry the full tone object;
                // finish then closes the card.
                intent.putExtra("key:intent-caller-source", "End of call Notification widget");
                intent.putExtra("key:is_digital_star", true);
                intent.putExtra("key:digital_star_ringback", ringbackTone);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void loadData(Bundle savedInstanceState) {

    }

    @Override
    public String resolveScreenName() {
        return TallaVelToCopyWidgetActivity.class.getSimpleName();
    }

    /**
     * Being an inner class, anonymous subclasses can reach the enclosing activity through
     * getActivity; the DismissCallback methods are left to those subclasses.
     */
    public abstract class WidgetDismissCallback implements SwipeDismissTouchListener.DismissCallback {
        public TallaVelToCopyWidgetActivity getActivity() {
            return TallaVelToCopyWidgetActivity.this;
        }
    }
}
