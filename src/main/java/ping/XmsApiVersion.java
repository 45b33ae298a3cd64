package ping;

import com.ralnerex.sdk.Sdk;
import com.ralnerex.sdk.ConfigInfo;

public final class XmsApiVersion extends Sdk {
	public XmsApiVersion() {
		// Only a null setting falls back to "7"; an empty string reaches Sdk unchanged.
		super(defaultWhen(ConfigInfo.getValue("ralnerex.client.xms.api.version"), "7"));
	}

	public static void initialize() { getInstance(); }

	// Falls back to the given value when no value is set
	private static String defaultWhen(String value, String fallback) {
		return value == null ? fallback : value;
	}
}
