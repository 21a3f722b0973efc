/*
 * Holds two contact strings and converts them to and from one text joined by "||".
 */
package cn.obvifen.sdk.api;

/**
 * Customer-service contacts kept by IdentityStore (saveContacts/loadContacts), stored as "qq||hotline".
 */
public class ContactInfo {
    public String qq = "";
    public String hotline = "";

    /**
     * Splits on the literal "||" and keeps empty parts: "123||" gives qq "123" and an empty
     * hotline, and text without "||" becomes all qq.
     */
    public static ContactInfo parse(String text) {
        ContactInfo info = new ContactInfo();
        String[] parts = text.split("\\|\\|", -1);
        info.qq = parts[0];
        if (parts.length > 1) {
            info.hotline = parts[1];
        }
        return info;
    }

    @Override
    public String toString() {
        return qq + "||" + hotline;
    }
}
