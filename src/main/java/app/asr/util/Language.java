/*
 * Ties the two online recognition languages to their short codes.
 */
package app.asr.util;

/**
 * Language enum.
 */
public enum Language {
    OnlineCH("cn"),
    OnlineUS("en");

    private String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The code sits on a shared enum constant, so a change is seen by all users of it.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
