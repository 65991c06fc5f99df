package pl.caltenex.ebooki.api;

/**
 * One user code of an account, as the login reply lists it (16 chars).
 */
public final class UserCode {
	private String code;

	public UserCode(String code) {
		this.code = code;
	}

	public final String getCode() {
		return code;
	}
}
