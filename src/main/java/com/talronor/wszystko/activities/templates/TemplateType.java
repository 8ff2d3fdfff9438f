/*
 * Maps template-type strings from offer data to the activity class that shows them. fromValue
 * matches exactly and case-sensitively, falling back to Unknown for null, empty or unmatched
 * names; classFor and getActivityClass return null for Dialog and Unknown, so callers must handle
 * null.
 */
package com.talronor.wszystko.activities.templates;

import com.talronor.wszystko.activities.templates.wszystko.WszystkoTemplateActivity;

public enum TemplateType {

	Wszystko ("wszystko"),

	Sawko1 ("sawko1"),

	Dialog ("dialog"),

	Transport ("transportation"),

	WebView ("WebView"),

	/**
	 * With a null value, Unknown never matches by name, since name.equals(null) is false.
	 */
	Unknown (null);	

	private TemplateType (String v) {
		this.value = v; 
	}

	@SuppressWarnings("rawtypes")
	public static Class classFor (TemplateType t) {
		@SuppressWarnings("rawtypes")
		Class c = null;
		switch (t) {
		case Wszystko:
			c = WszystkoTemplateActivity.class;
			break;
		case Sawko1:
			c = AdvertTemplateActivity.class;
			break;
		case Transport:
			c = TransportTemplateActivity.class;
			break;
		case WebView:
			c = WebViewTemplateActivity.class;
			break;
		case Dialog:
			break;
		case Unknown:
			break;
		default:
			break;
		}

		return c;
	}

	public static TemplateType fromValue (String name) {
		TemplateType type = Unknown;

		if (name != null && name.length() > 0) {
			for (TemplateType t : values()) {
				// "webview" does not match "WebView" and yields Unknown.
				if (name.equals (t.getValue ())) {
					type = t;
					break;
				}
			}
		}

		return type;
	}

	private final String value;

	public String getValue () {
		return value; 
	}

	public Class getActivityClass () {
		return classFor (this);
	}
}
