/*
 * Names each request type together with the string sent as appType in action requests.
 */
package com.talronor.wszystko.beacon;

public enum RequestAction {
    LocationAction("locationAction"),
    ShowTemplate("show_template"),
    AddBasket("add_basket"),
    Confirm("confirm"),
    Finalize("finalize"),
    Finalize2("finalize2"),
    FinalizeScenario("sendBasket"),
    GetTemplate("getTemplate");

    private final String value;

    private RequestAction(String s) {
        value = s;
    }


    /**
     * Linear search on the wire string; an unknown string gives null, and a null argument throws
     * NullPointerException.
     */
    public static RequestAction fromValue(String v) {
        for (RequestAction c: RequestAction.values()) {
            if (v.equals(c.getValue())) {
                return c;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

}
