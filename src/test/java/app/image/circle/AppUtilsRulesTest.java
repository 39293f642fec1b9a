/*
 * Tests AppUtils under Robolectric, whose application Context supplies the same string resources
 * the code reads, so each expected text comes from resources and not from literals. Two helpers
 * build the input: rule() makes a play rule with or without a calling party, and error() fills an
 * ErrorResponse's code, description and summary. One test covers the error texts, one the
 * calling-party ids and number matching, and one the badge count and its disabled entries.
 */
package app.image.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vallevel.baseline.http.api_action.dtos.PlayRuleDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.CallingParty;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.du.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The error text picked for a failed call, and the play-rule counts and matches the plan
 * sheets act on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsRulesTest {

    /**
     * A null partyId leaves callingparty null, while any other id is stored as given, including
     * "0"; the test below expects both the null case and "0" to be left out of the calling-party
     * ids.
     */
    private static PlayRuleDTO rule(String partyId) {
        PlayRuleDTO rule = new PlayRuleDTO();
        if (partyId != null) {
            rule.callingparty = new CallingParty();
            rule.callingparty.setId(partyId);
        }
        return rule;
    }

    private static ErrorResponse error(ErrorCode code, String description, String summary) {
        ErrorResponse response = new ErrorResponse();
        response.setCode(code);
        response.setDescription(description);
        response.setSummary(summary);
        return response;
    }

    @Test
    public void errorTextFollowsTheCode() {
        Context context = RuntimeEnvironment.getApplication();
        String general = context.getString(R.string.error_handler_general_error);
        // A null response falls back to the general error text, the same string the invalid_otp
        // case ends in when it has neither description nor summary.
        assertEquals(general, AppUtils.getErrorText(context, null));
        // For NO_CONNECTION_ERROR the description "x" is ignored, and getErrorText and
        // getErrorMessage return different strings for the same response.
        assertEquals(context.getString(R.string.error_handler_general_network_error),
                AppUtils.getErrorText(context, error(ErrorCode.NO_CONNECTION_ERROR, "x", null)));
        // login and number checks (RbtConnector, ConsentStepFragment) ask for mobile data instead
        assertEquals(context.getString(R.string.error_handler_mobile_network),
                AppUtils.getErrorMessage(context, error(ErrorCode.NO_CONNECTION_ERROR, "x", null)));
        // These three codes map to fixed resource strings, so the server's description is not
        // shown even when one is present.
        assertEquals(context.getString(R.string.error_handler_resource_forbidden),
                AppUtils.getErrorText(context, error(ErrorCode.RESOURCE_FORBIDDEN, "server text", null)));
        assertEquals(context.getString(R.string.error_handler_circle_not_supported),
                AppUtils.getErrorText(context, error(ErrorCode.CIRCLE_NOT_SUPPORTED, "server text", null)));
        assertEquals(context.getString(R.string.error_operator_not_supported),
                AppUtils.getErrorText(context, error(ErrorCode.operator_not_supported, "server text", null)));
        // For invalid_otp the text comes from the response itself: the description when non-empty,
        // else the summary, as the empty-description case shows, else the general text.
        assertEquals("Invalid code", AppUtils.getErrorText(context, error(ErrorCode.invalid_otp, "Invalid code", "s")));
        assertEquals("Try later", AppUtils.getErrorText(context, error(ErrorCode.invalid_otp, "", "Try later")));
        assertEquals(general, AppUtils.getErrorText(context, error(ErrorCode.invalid_otp, null, null)));
    }

    @Test
    public void allCallersRulesAreNotCallingParties() {
        // Of the four rules only the last two carry real ids, and the result keeps their order.
        List<PlayRuleDTO> rules = Arrays.asList(rule(null), rule("0"), rule("971501234567"), rule("0502223333"));
        assertEquals(Arrays.asList("971501234567", "0502223333"), AppUtils.getCallingPartyIds(rules));
        // As these assertions require, matching looks past formatting and prefix: "+971 50 123
        // 4567" and "0501234567" both match the stored 971501234567, and "971502223333" matches
        // the stored 0502223333.
        assertTrue(AppUtils.containsCallingParty(rules, "+971 50 123 4567"));
        assertTrue(AppUtils.containsCallingParty(rules, "0501234567"));
        assertTrue(AppUtils.containsCallingParty(rules, "971502223333"));
        assertFalse(AppUtils.containsCallingParty(rules, "0509999999"));
    }

    @Test
    public void badgeCountsCallersStillOnPlusPickedContacts() {
        // Without the map the count is the three rule ids plus the one picked contact, 3 + 1 = 4.
        List<PlayRuleDTO> rules = Arrays.asList(rule("111"), rule("222"), rule("333"));
        Map<String, ContactModelDTO> picked = new HashMap<>();
        picked.put("444", new ContactModelDTO());
        assertEquals(4, AppUtils.countRecords(rules, picked, null));

        // An entry mapped to false is dropped from the rule count: 111 and 333 stay and 222 goes,
        // giving 2 + 1 picked = 3, and getDisabledEntries returns exactly the keys mapped to
        // false.
        Map<String, Boolean> alreadySet = new HashMap<>();
        alreadySet.put("111", true);
        alreadySet.put("222", false);
        alreadySet.put("333", true);
        assertEquals(3, AppUtils.countRecords(rules, picked, alreadySet));
        assertEquals(Collections.singleton("222"), AppUtils.getDisabledEntries(alreadySet).keySet());
    }
}
