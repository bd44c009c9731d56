/*
 * Models a card sale response as a tree of plain mutable objects. At the top sit a receipt
 * section, a transaction-data object and a connection identifier string. The receipt section,
 * PrintReceipt, holds one reference per receipt field. Nearly every field type is its own small
 * nested class carrying a text value and an is_mandatory flag, and some also carry a
 * display_value. Every field is public and also reachable through a getter and setter whose names
 * keep the underscores. Setters only assign, so nothing here validates or converts values; the one
 * piece of logic is toString, which reads a handful of fields behind null checks to build a
 * one-line summary.
 */
package com.obnedor.addon.creditcard.epa.api;

/**
 * Top-level container with no declared constructor, so the default one leaves all three fields
 * null until they are assigned; toString is written to cope with any of them still being null.
 */
public class SalesResponse {

    /**
     * Receipt section; it may be null, and toString checks it before touching any of its fields.
     * The public field and getPrintReceipt/setPrintReceipt read and write the same reference, so
     * either route sees the other's changes.
     */
    public PrintReceipt printReceipt;
    /**
     * Transaction data; toString takes the status, the authorization date and time, and the
     * reference number from here. It does this even though PrintReceipt also has
     * host_response_code, rrn, transaction_date and transaction_time, so the two sources can
     * differ without anything here noticing.
     */
    public TransactionData transactionData;
    /**
     * Connection identifier kept as a plain string. Its accessors sit further down, next to
     * PrintReceiptType, and keep the underscore, so the JavaBeans property derived from them is
     * ws_connection_identifier while the other two are printReceipt and transactionData.
     */
    public String ws_connection_identifier;

    public PrintReceipt getPrintReceipt() {
        return printReceipt;
    }

    public void setPrintReceipt(PrintReceipt printReceipt) {
        this.printReceipt = printReceipt;
    }

    public TransactionData getTransactionData() {
        return transactionData;
    }

    public void setTransactionData(TransactionData transactionData) {
        this.transactionData = transactionData;
    }

    /**
     * Shape repeated by most nested classes below: a text value plus an is_mandatory flag, with no
     * constructor, validation, equals or hashCode of its own. Amounts and balances stay strings,
     * so any arithmetic, parsing or formatting is left to callers.
     */
    public static class AccountBalance {
        /**
         * Primitive boolean, so an instance that is created but never filled reports false rather
         * than null, and unset cannot be told apart from explicitly false.
         */
        public boolean is_mandatory;
        /**
         * Stored exactly as given; null when never set, and an empty string is kept as an empty
         * string.
         */
        public String value;

        /**
         * Named isIs_mandatory so that, under JavaBeans naming, the derived property is
         * is_mandatory and matches the field; renaming it to isMandatory would change the property
         * name to mandatory while the public field stays is_mandatory.
         */
        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.application_cryptogram; same value-plus-flag shape, and toString never
     * reads it.
     */
    public static class ApplicationCryptogram {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.application_identifier. It is structurally identical to AccountBalance
     * with no shared base class, so a change to this shape has to be repeated by hand in each
     * class.
     */
    public static class ApplicationIdentifier {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.application_pan; the value is stored and returned verbatim, with no
     * trimming or reformatting in this class.
     */
    public static class ApplicationPan {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.application_preferred_name; it has a value only, with no display_value
     * companion, unlike card_type or card_entry_method.
     */
    public static class ApplicationPreferredName {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.application_transaction_counter. Because the counter is a String,
     * comparing two counters as-is compares text, not numbers: "9" sorts after "10".
     */
    public static class ApplicationTransactionCounter {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.approved_amount and printed by toString under the Approved Amount
     * label. The string goes out exactly as stored, so a value of 12.50 prints as 12.50 with no
     * currency symbol or rounding added.
     */
    public static class ApprovedAmount {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * The first class here with a display_value beside value. The two strings are set
     * independently and nothing derives one from the other, so keeping them consistent is up to
     * whoever fills them.
     */
    public static class AuthorizationCode {
        /**
         * Separate from value; toString reads no display_value anywhere in this class tree.
         */
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.authorization_mode; plain value-plus-flag, not read by toString.
     */
    public static class AuthorizationMode {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.authorization_network_name; plain value-plus-flag with no display form.
     */
    public static class AuthorizationNetworkName {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Read by toString for the Approval Number label. If printReceipt or this object is null, the
     * brackets stay empty. If the object is present but its value is null, the brackets show the
     * text null, because StringBuilder.append of a null String appends "null".
     */
    public static class AuthorizationNumber {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.avs_result; the result code is kept as raw text, with no interpretation
     * here.
     */
    public static class AvsResult {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Carries display_value as well as value; toString reads neither.
     */
    public static class CardEntryMethod {
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.cardholder_name; the name is stored as one string with no splitting or
     * trimming.
     */
    public static class CardholderName {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Both value and display_value are strings, so whatever form the signature data takes, it is
     * held as text in this class.
     */
    public static class CardholderSignature {
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.cardholder_verification_method; it has a display_value, set
     * independently of value.
     */
    public static class CardholderVerificationMethod {
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.card_type; it has a display_value alongside the raw value, and neither
     * is used by toString.
     */
    public static class CardType {
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.cash_back_amount; a string amount like ApprovedAmount, but not included
     * in the toString summary.
     */
    public static class CashBackAmount {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.customer_address; the whole address is one string value.
     */
    public static class CustomerAddress {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.customer_code; plain value-plus-flag.
     */
    public static class CustomerCode {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.cvv_result; the result is stored as raw text.
     */
    public static class CvvResult {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.disclosure_text; free text kept as given, with no length limit in this
     * class.
     */
    public static class DisclosureText {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.due_amount; another string amount, so any arithmetic against
     * approved_amount needs parsing first.
     */
    public static class DueAmount {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.emv_fallback_enabled. The value is a String, not a boolean, so any
     * yes/no reading of it is done by callers on the text, and is_mandatory is unrelated to that
     * reading.
     */
    public static class EmvFallbackEnabled {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.exp_date; stored as text with no parsing, so no format or range check
     * happens here.
     */
    public static class ExpDate {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }


    /**
     * Held by PrintReceipt.host_response_code. toString does not read it; its Status label comes
     * from transactionData.getHost_response_code() instead.
     */
    public static class HostResponseCode {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.host_transaction_id; not the source of toString's Transaction Id label,
     * which uses tid_number.
     */
    public static class HostTransactionId {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.issuer_application_data; kept as a single opaque string.
     */
    public static class IssuerApplicationData {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.merchant_id; it has a display_value as well as value.
     */
    public static class MerchantId {
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.payment_type; it has a display_value as well as value, set
     * independently.
     */
    public static class PaymentType {
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.plan; plain value-plus-flag.
     */
    public static class Plan {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.preferred_language; the value is kept as given, and nothing here
     * selects output text by it.
     */
    public static class PreferredLanguage {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Receipt section with 44 field references, each null until assigned because there is no
     * constructor. The accessors hand out and store the references themselves, so calling setValue
     * on an object obtained from a getter changes what this receipt holds. toString reads only
     * authorization_number, approved_amount and tid_number from here, checking each for null
     * first.
     */
    public static class PrintReceipt {
        /**
         * Field names use underscores, and each accessor pair keeps them (getAccount_balance), so
         * the derived bean property names equal the field names.
         */
        public AccountBalance account_balance;
        public ApplicationCryptogram application_cryptogram;
        public ApplicationIdentifier application_identifier;
        public ApplicationPan application_pan;
        public ApplicationPreferredName application_preferred_name;
        public ApplicationTransactionCounter application_transaction_counter;
        /**
         * Source of the Approved Amount in toString.
         */
        public ApprovedAmount approved_amount;
        public AuthorizationCode authorization_code;
        public AuthorizationMode authorization_mode;
        public AuthorizationNetworkName authorization_network_name;
        /**
         * Source of the Approval Number in toString.
         */
        public AuthorizationNumber authorization_number;
        public AvsResult avs_result;
        public CardEntryMethod card_entry_method;
        public CardType card_type;
        public CardholderName cardholder_name;
        public CardholderSignature cardholder_signature;
        public CardholderVerificationMethod cardholder_verification_method;
        public CashBackAmount cash_back_amount;
        public CustomerAddress customer_address;
        public CustomerCode customer_code;
        public CvvResult cvv_result;
        public DisclosureText disclosure_text;
        public DueAmount due_amount;
        public EmvFallbackEnabled emv_fallback_enabled;
        public ExpDate exp_date;
        public HostResponseCode host_response_code;
        public HostTransactionId host_transaction_id;
        public IssuerApplicationData issuer_application_data;
        public MerchantId merchant_id;
        public PaymentType payment_type;
        public Plan plan;
        public PreferredLanguage preferred_language;
        /**
         * PrintReceiptType is declared after this class; Java resolves references to sibling
         * nested classes regardless of order.
         */
        public PrintReceiptType print_receipt_type;
        public Rrn rrn;
        public SignatureLineText signature_line_text;
        public Sku sku;
        public TerminalId terminal_id;
        /**
         * Source of the value printed under toString's Transaction Id label.
         */
        public TidNumber tid_number;
        public TransactionAmount transaction_amount;
        public TransactionCurrencyCode transaction_currency_code;
        public TransactionDate transaction_date;
        public TransactionStatusIndicator transaction_status_indicator;
        public TransactionTime transaction_time;
        public TransactionType transaction_type;

        public AccountBalance getAccount_balance() {
            return account_balance;
        }

        public void setAccount_balance(AccountBalance account_balance) {
            this.account_balance = account_balance;
        }

        public ApplicationCryptogram getApplication_cryptogram() {
            return application_cryptogram;
        }

        public void setApplication_cryptogram(ApplicationCryptogram application_cryptogram) {
            this.application_cryptogram = application_cryptogram;
        }

        public ApplicationIdentifier getApplication_identifier() {
            return application_identifier;
        }

        public void setApplication_identifier(ApplicationIdentifier application_identifier) {
            this.application_identifier = application_identifier;
        }

        public ApplicationPan getApplication_pan() {
            return application_pan;
        }

        public void setApplication_pan(ApplicationPan application_pan) {
            this.application_pan = application_pan;
        }

        public ApplicationPreferredName getApplication_preferred_name() {
            return application_preferred_name;
        }

        public void setApplication_preferred_name(ApplicationPreferredName application_preferred_name) {
            this.application_preferred_name = application_preferred_name;
        }

        public ApplicationTransactionCounter getApplication_transaction_counter() {
            return application_transaction_counter;
        }

        public void setApplication_transaction_counter(ApplicationTransactionCounter application_transaction_counter) {
            this.application_transaction_counter = application_transaction_counter;
        }

        public ApprovedAmount getApproved_amount() {
            return approved_amount;
        }

        public void setApproved_amount(ApprovedAmount approved_amount) {
            this.approved_amount = approved_amount;
        }

        public AuthorizationCode getAuthorization_code() {
            return authorization_code;
        }

        public void setAuthorization_code(AuthorizationCode authorization_code) {
            this.authorization_code = authorization_code;
        }

        public AuthorizationMode getAuthorization_mode() {
            return authorization_mode;
        }

        public void setAuthorization_mode(AuthorizationMode authorization_mode) {
            this.authorization_mode = authorization_mode;
        }

        public AuthorizationNetworkName getAuthorization_network_name() {
            return authorization_network_name;
        }

        public void setAuthorization_network_name(AuthorizationNetworkName authorization_network_name) {
            this.authorization_network_name = authorization_network_name;
        }

        public AuthorizationNumber getAuthorization_number() {
            return authorization_number;
        }

        public void setAuthorization_number(AuthorizationNumber authorization_number) {
            this.authorization_number = authorization_number;
        }

        public AvsResult getAvs_result() {
            return avs_result;
        }

        public void setAvs_result(AvsResult avs_result) {
            this.avs_result = avs_result;
        }

        public CardEntryMethod getCard_entry_method() {
            return card_entry_method;
        }

        public void setCard_entry_method(CardEntryMethod card_entry_method) {
            this.card_entry_method = card_entry_method;
        }

        public CardType getCard_type() {
            return card_type;
        }

        public void setCard_type(CardType card_type) {
            this.card_type = card_type;
        }

        public CardholderName getCardholder_name() {
            return cardholder_name;
        }

        public void setCardholder_name(CardholderName cardholder_name) {
            this.cardholder_name = cardholder_name;
        }

        public CardholderSignature getCardholder_signature() {
            return cardholder_signature;
        }

        public void setCardholder_signature(CardholderSignature cardholder_signature) {
            this.cardholder_signature = cardholder_signature;
        }

        public CardholderVerificationMethod getCardholder_verification_method() {
            return cardholder_verification_method;
        }

        public void setCardholder_verification_method(CardholderVerificationMethod cardholder_verification_method) {
            this.cardholder_verification_method = cardholder_verification_method;
        }

        public CashBackAmount getCash_back_amount() {
            return cash_back_amount;
        }

        public void setCash_back_amount(CashBackAmount cash_back_amount) {
            this.cash_back_amount = cash_back_amount;
        }

        public CustomerAddress getCustomer_address() {
            return customer_address;
        }

        public void setCustomer_address(CustomerAddress customer_address) {
            this.customer_address = customer_address;
        }

        public CustomerCode getCustomer_code() {
            return customer_code;
        }

        public void setCustomer_code(CustomerCode customer_code) {
            this.customer_code = customer_code;
        }

        public CvvResult getCvv_result() {
            return cvv_result;
        }

        public void setCvv_result(CvvResult cvv_result) {
            this.cvv_result = cvv_result;
        }

        public DisclosureText getDisclosure_text() {
            return disclosure_text;
        }

        public void setDisclosure_text(DisclosureText disclosure_text) {
            this.disclosure_text = disclosure_text;
        }

        public DueAmount getDue_amount() {
            return due_amount;
        }

        public void setDue_amount(DueAmount due_amount) {
            this.due_amount = due_amount;
        }

        public EmvFallbackEnabled getEmv_fallback_enabled() {
            return emv_fallback_enabled;
        }

        public void setEmv_fallback_enabled(EmvFallbackEnabled emv_fallback_enabled) {
            this.emv_fallback_enabled = emv_fallback_enabled;
        }

        public ExpDate getExp_date() {
            return exp_date;
        }

        public void setExp_date(ExpDate exp_date) {
            this.exp_date = exp_date;
        }

        public HostResponseCode getHost_response_code() {
            return host_response_code;
        }

        public void setHost_response_code(HostResponseCode host_response_code) {
            this.host_response_code = host_response_code;
        }

        public HostTransactionId getHost_transaction_id() {
            return host_transaction_id;
        }

        public void setHost_transaction_id(HostTransactionId host_transaction_id) {
            this.host_transaction_id = host_transaction_id;
        }

        public IssuerApplicationData getIssuer_application_data() {
            return issuer_application_data;
        }

        public void setIssuer_application_data(IssuerApplicationData issuer_application_data) {
            this.issuer_application_data = issuer_application_data;
        }

        public MerchantId getMerchant_id() {
            return merchant_id;
        }

        public void setMerchant_id(MerchantId merchant_id) {
            this.merchant_id = merchant_id;
        }

        public PaymentType getPayment_type() {
            return payment_type;
        }

        public void setPayment_type(PaymentType payment_type) {
            this.payment_type = payment_type;
        }

        public Plan getPlan() {
            return plan;
        }

        public void setPlan(Plan plan) {
            this.plan = plan;
        }

        public PreferredLanguage getPreferred_language() {
            return preferred_language;
        }

        public void setPreferred_language(PreferredLanguage preferred_language) {
            this.preferred_language = preferred_language;
        }

        public PrintReceiptType getPrint_receipt_type() {
            return print_receipt_type;
        }

        public void setPrint_receipt_type(PrintReceiptType print_receipt_type) {
            this.print_receipt_type = print_receipt_type;
        }

        public Rrn getRrn() {
            return rrn;
        }

        public void setRrn(Rrn rrn) {
            this.rrn = rrn;
        }

        public SignatureLineText getSignature_line_text() {
            return signature_line_text;
        }

        public void setSignature_line_text(SignatureLineText signature_line_text) {
            this.signature_line_text = signature_line_text;
        }

        public Sku getSku() {
            return sku;
        }

        public void setSku(Sku sku) {
            this.sku = sku;
        }

        public TerminalId getTerminal_id() {
            return terminal_id;
        }

        public void setTerminal_id(TerminalId terminal_id) {
            this.terminal_id = terminal_id;
        }

        public TidNumber getTid_number() {
            return tid_number;
        }

        public void setTid_number(TidNumber tid_number) {
            this.tid_number = tid_number;
        }

        public TransactionAmount getTransaction_amount() {
            return transaction_amount;
        }

        public void setTransaction_amount(TransactionAmount transaction_amount) {
            this.transaction_amount = transaction_amount;
        }

        public TransactionCurrencyCode getTransaction_currency_code() {
            return transaction_currency_code;
        }

        public void setTransaction_currency_code(TransactionCurrencyCode transaction_currency_code) {
            this.transaction_currency_code = transaction_currency_code;
        }

        public TransactionDate getTransaction_date() {
            return transaction_date;
        }

        public void setTransaction_date(TransactionDate transaction_date) {
            this.transaction_date = transaction_date;
        }

        public TransactionStatusIndicator getTransaction_status_indicator() {
            return transaction_status_indicator;
        }

        public void setTransaction_status_indicator(TransactionStatusIndicator transaction_status_indicator) {
            this.transaction_status_indicator = transaction_status_indicator;
        }

        public TransactionTime getTransaction_time() {
            return transaction_time;
        }

        public void setTransaction_time(TransactionTime transaction_time) {
            this.transaction_time = transaction_time;
        }

        public TransactionType getTransaction_type() {
            return transaction_type;
        }

        public void setTransaction_type(TransactionType transaction_type) {
            this.transaction_type = transaction_type;
        }
    }

    /**
     * Held by PrintReceipt.print_receipt_type; same value-plus-flag shape, not read by toString.
     */
    public static class PrintReceiptType {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Accessors for the top-level connection identifier; their position among the nested classes
     * has no effect on the outer class.
     */
    public String getWs_connection_identifier() {
        return ws_connection_identifier;
    }

    public void setWs_connection_identifier(String ws_connection_identifier) {
        this.ws_connection_identifier = ws_connection_identifier;
    }

    /**
     * Held by PrintReceipt.rrn. toString's Reference Number comes from
     * transactionData.getReference_data(), not from this object.
     */
    public static class Rrn {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.signature_line_text; free text kept verbatim.
     */
    public static class SignatureLineText {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.sku; a single string value, even though it is a single object rather
     * than a list.
     */
    public static class Sku {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Read by toString through getValue() for the Transaction Id label; its display_value is never
     * printed.
     */
    public static class TidNumber {
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.transaction_amount; toString prints approved_amount instead, so a
     * partial approval shows only the approved figure.
     */
    public static class TransactionAmount {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.transaction_currency_code; it has a display_value, and toString adds no
     * currency to the printed amount.
     */
    public static class TransactionCurrencyCode {
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.transaction_date. toString's Transaction Date comes from
     * transactionData's auth date and time, not from this object.
     */
    public static class TransactionDate {
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.transaction_status_indicator; plain value-plus-flag, separate from the
     * Status that toString prints.
     */
    public static class TransactionStatusIndicator {
        public boolean is_mandatory;
        public String value;

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.transaction_time; it has a display_value and is not read by toString.
     */
    public static class TransactionTime {
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Held by PrintReceipt.transaction_type; it has a display_value as well as value.
     */
    public static class TransactionType {
        public String display_value;
        public boolean is_mandatory;
        public String value;

        public String getDisplay_value() {
            return display_value;
        }

        public void setDisplay_value(String display_value) {
            this.display_value = display_value;
        }

        public boolean isIs_mandatory() {
            return is_mandatory;
        }

        public void setIs_mandatory(boolean is_mandatory) {
            this.is_mandatory = is_mandatory;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Builds a one-line summary of six labelled values, each in brackets and followed by a space,
     * which leaves a trailing space at the end. Every read is guarded, so a response with nothing
     * set still prints all six labels, each with empty brackets except the date, which shows [ ].
     */
    @Override
    public String toString() {
        // The reference number is read first. A null transactionData gives an empty string, but a
        // present one whose reference data is null appends the text null.
        String refNumber = (transactionData != null) ? transactionData.getReference_data() : "";
        StringBuilder builder = new StringBuilder();
        // Status, date and time come from transactionData, while the approval number, approved
        // amount and Transaction Id come from printReceipt. Each receipt value needs both
        // printReceipt and that field non-null, or its brackets stay empty. Date and time are
        // joined by one space that is appended even when both are empty; for example, auth date
        // 0115 and time 1230 print as Transaction Date: [0115 1230].
        builder.append("Status: [").append(transactionData != null ? transactionData.getHost_response_code() : "").append("] ")
                .append("Approval Number: [").append(printReceipt != null && printReceipt.getAuthorization_number() != null ? printReceipt.getAuthorization_number().getValue() : "").append("] ")
                .append("Approved Amount: [").append(printReceipt != null && printReceipt.getApproved_amount() != null ? printReceipt.getApproved_amount().getValue() : "").append("] ")
                .append("Transaction Date: [").append(transactionData != null ? transactionData.getAuth_date() : "").append(" ").append(transactionData != null ? transactionData.getAuth_time() : "").append("] ")
                .append("Transaction Id: [").append(printReceipt != null && printReceipt.getTid_number() != null ? printReceipt.getTid_number().getValue() : "").append("] ")
                .append("Reference Number: [").append(refNumber).append("]").append(" ");
        // Returns a fresh string on each call, so the summary always reflects the field values at
        // the moment it is called.
        return builder.toString();
    }
}
