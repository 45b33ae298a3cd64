/*
 * Keeps registration progress in a persistent store under STORE_KEY: phone prefix and number,
 * country code, flow state, a timer, verification type, Facebook credentials and reconnect flags.
 * Names are kept separately in the ClientSession's properties and are written through
 * session.save(). Every setter that writes store fields calls save() straight away, so each change
 * is written on its own. Getters read strings back through the inherited helpers, and getTimer and
 * isVerificationTypeCall supply defaults for missing values.
 */
package com.ralnerex.j2me.xms;

import java.util.Hashtable;

import app.common.EpnsListener;
import com.ralnerex.sdk.ClientSession;

public final class RegistrationPersistence extends PersistentStore {

    /**
     * Keys into the inherited store; changing any key string means values stored under the old key
     * are no longer found.
     */
    final static String    F_PHONE_PREFIX = "Prefix";
    final static String    F_PHONE_NUMBER = "Number";
    final static String COUNTRY_CODE = "Country Code";
    final static String F_STATE = "State";
    final static String    STORE_KEY = "Registration Persistence";
    final static String TIMER = "Timer";
    public final static String    VERIFY_BY = "Verefication type";
    public final static String    FACEBOOK_TOKEN = "Facebook access token";
    public final static String    FACEBOOK_USER_ID = "Facebook user id";
    public final static String    FACEBOOK_APP_USER_FULL_NAME = "Facebook app user full name";
    public final static String    FACEBOOK_FIRST_NAME = "Facebook user first name";
    public final static String    FACEBOOK_LAST_NAME = "Facebook user last name";

    /**
     * Long key strings used as boolean entries for the two reconnect flags.
     */
    final static String    PHONEBOOK_RELOGIN_AFTER_WELCOME_BACK_SCREEN =
        "this flag means that we are on phonebook verification started from welcome back";

    final static String FACEBOOK_RELOGIN_AFTER_WELCOME_BACK_SCREEN =
        "this flag means that we are on facebook login page for reconnect";

    private final static String FIRST_SUCCESSFULL_CONNECTION = "registration flow was finished";

    /**
     * Extra form values held here; setVerificationCode writes into this table instead of using
     * putString.
     */
    final Hashtable formItems = new Hashtable();
    /**
     * Session whose properties hold the first, last and full name read and written below.
     */
    public ClientSession session;

    public RegistrationPersistence(EpnsListener storage, ClientSession session) {
        super(STORE_KEY, storage);
        this.session = session;
    }

    /**
     * The state goes in as a decimal string through values.put, and getState reads it back with
     * getInt.
     */
    public final void setState(int state) {
        values.put(F_STATE, String.valueOf(state));
        save();
    }

    public final int getState() {
        return getInt(F_STATE);
    }

    public final String getFirstName() {
        return session.getProperty("firstName");
    }

    public final String getLastName() {
        return session.getProperty("lastName");
    }

    /**
     * True only when both the first and last name properties are set in the session.
     */
    final boolean hasName() {
        return getFirstName() != null && getLastName() != null;
    }

    /**
     * The combined name joins the parts with one space, so "first" and "last" become "first last";
     * setName saves the session, and it is saved again here.
     */
    public final void setFullName(String firstName, String lastName) {
        session.setProperty("firstName", firstName);
        session.setProperty("lastName", lastName);
        setName(firstName + ' ' + lastName);
        session.save();
    }

    public final void setName(String name) {
        session.setProperty("name", name);
        session.save();
    }

    /**
     * Both parts are written before a single save() call.
     */
    public final void setPhone(String phonePrefix, String phoneNumber) {
        putString(F_PHONE_PREFIX, phonePrefix);
        putString(F_PHONE_NUMBER, phoneNumber);
        save();
    }

    public final void setCountryCode(String code) {
        putString(COUNTRY_CODE, code);
        save();

    }

    public final String getPhoneNumber() {
        return getString(F_PHONE_NUMBER);
    }

    public final String getPhonePrefix() {
        return getString(F_PHONE_PREFIX);
    }

    public final String getCountryCode() {
        return getString(COUNTRY_CODE);
    }

    /**
     * The prefix and number follow a plus sign, so prefix 1 and number 5550100 give +15550100; if
     * getString returns null for either, concatenation inserts the text null.
     */
    public final String getFullPhoneNumber() {
        return "+" + getString(F_PHONE_PREFIX) + getString(F_PHONE_NUMBER);
    }

    final void setTimer(long t) {
        putString(TIMER,Long.toString(t));
        save();
    }

    /**
     * Returns -1 when no timer is stored; a stored value that is not a valid long makes
     * Long.parseLong throw NumberFormatException.
     */
    public final long getTimer() {
        String t = getString(TIMER);
        if (t != null) {
            return Long.parseLong(t);
        }
        else {
            return -1;
        }
    }

    /**
     * The code goes into formItems, not into the keyed string values, before save() runs.
     */
    public final void setVerificationCode(String verificationCode) {
        formItems.put("Verification Code", verificationCode);
        save();
    }

    /**
     * Stored as the string true or false.
     */
    final void setVerificationType(boolean isCall) {
        putString(VERIFY_BY, isCall ? "true" : "false");
        save();
    }

    /**
     * Any value other than the string true, including a missing one, counts as not a call.
     */
    final boolean isVerificationTypeCall() {
        return "true".equals(getString(VERIFY_BY));
    }

    /**
     * All five Facebook fields are written before a single save().
     */
    public final void setFacebookCredentials(
            String token, String userId, String fullName, String firstName, String lastName) {
        putString(FACEBOOK_TOKEN,token);
        putString(FACEBOOK_USER_ID, userId);
        putString(FACEBOOK_APP_USER_FULL_NAME, fullName);
        putString(FACEBOOK_FIRST_NAME, firstName);
        putString(FACEBOOK_LAST_NAME, lastName);
        save();
    }

    public final String getFacebookUserId() {
        return getString(FACEBOOK_USER_ID);
    }

    public final String getFacebookAccessToken() {
        return getString(FACEBOOK_TOKEN);
    }

    final String getFacebookFirstName() {
        return getString(FACEBOOK_FIRST_NAME);
    }

    final String getFacebookLastName() {
        return getString(FACEBOOK_LAST_NAME);
    }

    final void setPhonebookFromWelcomeBack(boolean isPhonebookFromWelcomeBack) {
        putBoolean(PHONEBOOK_RELOGIN_AFTER_WELCOME_BACK_SCREEN, isPhonebookFromWelcomeBack);
        save();
    }

    final boolean isPhonebookFromWelcomeBack() {
        return getBoolean(PHONEBOOK_RELOGIN_AFTER_WELCOME_BACK_SCREEN);
    }

    final void setFacebookReconnect(boolean isLoginForReconnect) {
        putBoolean(FACEBOOK_RELOGIN_AFTER_WELCOME_BACK_SCREEN, isLoginForReconnect);
        save();
    }

    final boolean isFacebookReconnect() {
        return getBoolean(FACEBOOK_RELOGIN_AFTER_WELCOME_BACK_SCREEN);
    }

    /**
     * Only true is ever written to this flag; no method here sets it back to false.
     */
    final void markRegistrationFinished() {
        putBoolean(FIRST_SUCCESSFULL_CONNECTION, true);
        save();
    }

    final boolean isRegistrationFinished() {
        return getBoolean(FIRST_SUCCESSFULL_CONNECTION);
    }
}
