/*
 * A Silent whose inherited tag is set to "roaming" when constructed.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

public class Roaming extends Silent {

    public Roaming() {
        tag = "roaming";
    }
}
