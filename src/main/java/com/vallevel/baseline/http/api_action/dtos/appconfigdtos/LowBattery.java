/*
 * A Silent whose inherited tag is set to "lowbattery" when constructed.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

public class LowBattery extends Silent {

    public LowBattery() {
        tag = "lowbattery";
    }
}
