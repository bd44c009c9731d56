/*
 * Opens a browser dialog on a locally built HTML page, either to create a stored payment account
 * or to preview page styles, and turns the URL the dialog ends on into card data.
 * getTransactionUrl copies the main.html template into a new temporary directory. It fills the
 * template's placeholders first with service settings and a token from getEpicID, then with style
 * settings, and writes a redirect page whose file URI is opened. A stored browser type decides
 * which dialog opens. For an account, EPAAccountResult parses the final URL held in resultUrl, and
 * the result is returned as a four-value EDynArray.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileUtils;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.CreditCardChromiumBrowser;
import com.obnedor.addon.creditcard.CreditCardJavaBrowser;
import com.intuit.dms.framework.logging.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class EPABrowser {
    protected String sessionId;
    protected EDynArray ccInfo;
    protected ContentPane parentPane;
    protected CreditCardChromiumBrowser browser;
    // result
    private String resultUrl;
    /**
     * A positive amount switches the page title and button to sale wording in
     * addstyleSettingsData; zero, which the two-argument constructor sets, gives tokenization
     * wording.
     */
    private double saleAmt;

    /**
     * Key for the territory record from which getEpicID takes the token namespace.
     */
    private String branch;
    // EPA
    private static final String CREATE_TOKEN_BUTTON = "Save";
    private static final String CREATE_TOKEN_TEXT = "Tokenization";
    private static final String SALE_BUTTON = "Pay Now";
    private static final String SALE_TEXT = "Sale";

    public EPABrowser(ContentPane parentPane, String branch) {
        this(parentPane, 0.0, branch);
    }


    public EPABrowser(ContentPane parentPane, double saleAmt, String branch) {
        this.parentPane = parentPane;
        this.saleAmt = saleAmt;
        this.branch = branch;
    }

    // EPA - Tokenization Browser
    public EDynArray createPaymentAccount() {
        String title = "Epicor Payment Application Payment Service - Process Transaction";
        // A null argument makes this a live page: service settings are filled in, and styles come
        // from the stored control record.
        String url = getTransactionUrl(null);
        String applicationBrowserType = verifyApplicationBrowserType();
        // Any stored type other than this exact text opens the other dialog, including the default
        // that is set for a blank field.
        if (applicationBrowserType.equals("JavaFX Browser")) {
            openJavaBrowser(title, url);
        } else {
            openChromiumBrowser(title, url);
        }
        if(resultUrl == null){
            // No result from the browser; report and cancel
            EclipseOptionPane.showErrorMessage("URL_ERROR", parentPane, "Invalid EPA Result URL");
            return null;
        }
        // Only a SUCCESS status yields data; FAILED, an absent status, or a URL without parameters
        // all return null without showing any message.
        EPAAccountResult accountResult = new EPAAccountResult(resultUrl);
        EPAAccountResult.HostedPaymentStatusType transactionStatus = accountResult.getHostedPaymentStatus();
        if (transactionStatus != null && transactionStatus.equals(EPAAccountResult.HostedPaymentStatusType.SUCCESS)) {
            String lastFour = accountResult.getLastFourDigits();
            String elementAccountId = accountResult.getPaymentAccountId();
            String cardType = accountResult.getCardType();
            String expDate = accountResult.getExpiryDate();
            // Positions 1 to 4 hold the card name, the last four digits, the MMYY expiry and the
            // account id, as getCardType and getExpiryDate produce them.
            EDynArray data = new EDynArray();
            data.set(1, cardType);
            data.set(2, lastFour);
            data.set(3, expDate);
            data.set(4, elementAccountId);
            return data;
        } else {
            return null;
        }
    }

    public void showPreview(EDynArray styleSettings) {
        String title = "Epicor Payment Application Payment Service - Preview Window";
        // Passing settings marks the page as a preview, so no service data or token is looked up,
        // and the styles shown are the given ones rather than the stored ones.
        String url = getTransactionUrl(styleSettings);
        String applicationBrowserType = verifyApplicationBrowserType();
        if (applicationBrowserType.equals("JavaFX Browser")) {
            openJavaBrowser(title, url);
        } else {
            openChromiumBrowser(title, url);
        }
    }

    private String verifyApplicationBrowserType() {
        String applicationBrowserType = TTYData.getField(TTYData.APP_BROWSER_TYPE);
        if (applicationBrowserType.isBlank()) {
            applicationBrowserType = "Chromium Browser";
        }
        return applicationBrowserType;
    }

    private void openChromiumBrowser(String title, String url) {
        // The URL is read from the browser object after showDialog returns, whereas
        // openJavaBrowser takes it from showDialog's return value.
        browser = new CreditCardChromiumBrowser(false, title, url);
        EclipseWindowController.showDialog(parentPane, browser, true);
        resultUrl = browser.getLastResult();
    }

    private void openJavaBrowser(String title, String url) {
        resultUrl = EclipseWindowController.showDialog(parentPane, new CreditCardJavaBrowser(title, url), true);
    }

    public EDynArray getCcInfo() {
        return ccInfo;
    }

    public String getTransactionUrl(EDynArray styleSettings) {
        File tmpFile = null;
        String file = "main.html";
        try {
            // Each call makes a fresh temporary directory so that the filled template and the
            // redirect page sit side by side; the redirect page's relative link main.html resolves
            // to that copy.
            File tmpdir = Files.createTempDirectory("epicor").toFile();
            copyFileAsStream(file, tmpdir, styleSettings);
            tmpFile = File.createTempFile("pophelp", ".html", tmpdir);
            tmpFile.deleteOnExit();
            String url = "main.html";
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile))) {
                writer.write(createRedirectPage(url));
            }
        } catch (IOException e) {
            // On an IOException the caller gets null; exceptions of other types, such as the one
            // addPrivateData rethrows, pass through to the caller.
            LOGGER.error(e);
            return null;
        }
        // The returned URI points to the redirect page, not to main.html.
        return tmpFile.toURI().toString();
    }

    private void copyFileAsStream(String fileName, File tmpdir, EDynArray styleSettings) throws IOException {
        // Try to access a local file first. If this fails, use local resource to copy file into tmp dir.
        InputStream sFile;
        try {
            sFile = new FileInputStream(fileName);
        } catch (IOException e) {
            // A relative name makes getResourceAsStream look in this class's package.
            sFile = getClass().getResourceAsStream(fileName);
        }
        // The whole stream is read to its end; a null resource stream throws NullPointerException.
        byte[] buffer = sFile.readAllBytes();
        sFile.close();
        // The copy keeps the name main.html so that the redirect page's relative link finds it.
        String toPath = tmpdir.getAbsolutePath() + File.separator + fileName;
        File targetFile = new File(toPath);
        try (OutputStream outStream = new FileOutputStream(targetFile)) {
            outStream.write(buffer);
        }
        // Private data is filled before styles. Each step rereads and rewrites the whole file, and
        // a non-null styleSettings is what marks a preview.
        addPrivateData(targetFile, styleSettings != null);
        addstyleSettingsData(targetFile, styleSettings);
    }


    public void addPrivateData(File targetFile, boolean isPreview) {
        try {
            String jsUrl = "";
            // In a preview these stay as empty quoted strings and jsUrl stays empty, so the
            // placeholders are still replaced.
            String serviceUri = "\"\"";
            String publicKey = " \"\"";
            String tokenNamespace = "\"\"";
            if (!isPreview) {
                EDynArray settings = Tools.readControlRecord("EPA.HOSTED.TOKEN.SETTINGS");
                String token = getEpicID();
                if (token.isBlank()) {
                    // The generic handler below catches this, shows its message and rethrows it,
                    // so building the payment page stops with this exception.
                    throw new IllegalArgumentException("No Epic ID Present. Please Contact Support for Help");
                } else {
                    // Values 1 to 3 of the settings record supply the service URI, the public key
                    // and the script URL; the script URL is inserted without quotes.
                    serviceUri = "\"" + settings.get(1).toString() + "\"";
                    publicKey = "\"" + settings.get(2).toString() + "\"";
                    jsUrl = settings.get(3).toString();
                    tokenNamespace = "\"" + token + "\"";
                }
            }

            String htmlString = FileUtils.readFile(targetFile);
            htmlString = htmlString.replace("$jsUrl", jsUrl);
            htmlString = htmlString.replace("$serviceUri", serviceUri);
            htmlString = htmlString.replace("$publicKey", publicKey);
            htmlString = htmlString.replace("$tokenNamespace", tokenNamespace);
            FileUtils.writeFile(targetFile, htmlString);

        } catch (IOException e) {
            // Read or write failures are only logged, which leaves the file with whatever
            // placeholders were not yet replaced.
            LOGGER.error(e);
        } catch (Exception e) {
            LOGGER.error(e);
            EclipseOptionPane.showErrorMessage("privateDataError", parentPane, e.getMessage());
            throw e;
        }
    }

    private String getEpicID() {
        // Field 6 of the branch's territory record holds processor names and field 10 their
        // values; the position found in field 6 selects the matching entry in field 10.
        EDynArray proc_info = Tools.readRecord("TERRITORY", branch, 10);
        EDynArray proc_name = Tools.readRecord("TERRITORY", branch, 6);
        int proc_pos = Tools.locate("EPX", proc_name, 1, 1);
        // assume its EPX
        int epic_id_pos = 3;
        // if we cant find it, find WPX
        if (proc_pos < 1) {
            proc_pos = Tools.locate("WORLDPAY EXPRESS", proc_name, 1, 1);
            if (proc_pos >= 1) {
                // A match on the second name reads the id from value 4 instead of 3; matches on
                // the later two names keep value 3.
                epic_id_pos = 4;
            }
        }
        if (proc_pos < 1) {
            proc_pos = Tools.locate("FDMS US", proc_name, 1, 1);
        }
        if (proc_pos < 1) {
            proc_pos = Tools.locate("FDMS CANADA", proc_name, 1, 1);
        }
        String token = proc_info.get(1, proc_pos, epic_id_pos).toString();

        if (token.isBlank()) {
            // get it from control record
            token = Tools.readControlRecord("EPICID").toString();
        }
        return token;
    }


    public void addstyleSettingsData(File targetFile, EDynArray styleSettings) {
        try {
//Style config placeholders
//$transactiontype, $acceptButton, $bodybackground, $headerborder, $controlfont, $controlfontsize,
//$controlfontcolor, $controlbackground, $btnfont, $btnfontsize, $btnfontcolor, $btnbackground, $errfont,
//$errfontsize, $errfontcolor, $brandingText
            String htmlString = FileUtils.readFile(targetFile);
            if (styleSettings == null) {
                // if null we use the current control rec
                styleSettings = Tools.readControlRecord("EPA.STYLE.CONFIG");
            }
            // A positive amount gives a title built as Sale ($...) around the amount as oconvMR
            // formats it; a zero amount gives the tokenization title.
            String transactionText = saleAmt > 0 ? "\"Sale ($" + Tools.oconvMR(saleAmt, 2) + ") \"" : "\"" + CREATE_TOKEN_TEXT + "\"";
            String buttonText = saleAmt > 0 ? "\"" + SALE_BUTTON + "\"," : "\"" + CREATE_TOKEN_BUTTON + "\",";
            String bodyBackground = "\"" + toRGBString(styleSettings.get(1)) + "\",";
            // Field 2 is a width and field 3 a colour, so a width of 2 and colour values 0, 0, 255
            // give "2px solid #0000ff",.
            String headerBorder = "\"" + styleSettings.get(2).toString() + "px" + " solid " + toRGBString(styleSettings.get(3)) + "\",";
            // Fonts in fields 4, 7 and 10 keep the name in value 1 and the size in value 3, and
            // the size gets a px suffix.
            String controlFont = "\"" + styleSettings.get(4, 1).toString() + "\",";
            String controlFontSize = "\"" + styleSettings.get(4, 3).toString() + "px\",";
            String controlFontColor = "\"" + toRGBString(styleSettings.get(5)) + "\",";
            String controlBackground = "\"" + toRGBString(styleSettings.get(6)) + "\",";
            String buttonFont = "\"" + styleSettings.get(7, 1).toString() + "\",";
            String buttonFontSize = "\"" + styleSettings.get(7, 3).toString() + "px\",";
            String buttonFontColor = "\"" + toRGBString(styleSettings.get(8)) + "\",";
            String buttonBackground = "\"" + toRGBString(styleSettings.get(9)) + "\",";
            String errorFont = "\"" + styleSettings.get(10, 1).toString() + "\",";
            String errorFontSize = "\"" + styleSettings.get(10, 3).toString() + "px\",";
            String errorFontColor = "\"" + toRGBString(styleSettings.get(11)) + "\"";
            String brandingText = "\"" + styleSettings.get(12).toString() + "\"";
            htmlString = htmlString.replace("$transactiontype", transactionText);
            // Most placeholders are matched together with their trailing comma, and each
            // replacement supplies its own comma. That comma keeps $controlfont, from matching
            // inside $controlfontsize,. The transaction type, error colour and branding text are
            // matched without a comma.
            htmlString = htmlString.replace("$acceptButton,", buttonText);
            htmlString = htmlString.replace("$bodybackground,", bodyBackground);
            htmlString = htmlString.replace("$headerborder,", headerBorder);
            htmlString = htmlString.replace("$controlfont,", controlFont);
            htmlString = htmlString.replace("$controlfontsize,", controlFontSize);
            htmlString = htmlString.replace("$controlfontcolor,", controlFontColor);
            htmlString = htmlString.replace("$controlbackground,", controlBackground);
            htmlString = htmlString.replace("$btnfont,", buttonFont);
            htmlString = htmlString.replace("$btnfontsize,", buttonFontSize);
            htmlString = htmlString.replace("$btnfontcolor,", buttonFontColor);
            htmlString = htmlString.replace("$btnbackground,", buttonBackground);
            htmlString = htmlString.replace("$errfont,", errorFont);
            htmlString = htmlString.replace("$errfontsize,", errorFontSize);
            htmlString = htmlString.replace("$errfontcolor", errorFontColor);
            htmlString = htmlString.replace("$brandingText", brandingText);
            FileUtils.writeFile(targetFile, htmlString);
        } catch (IOException e) {
            LOGGER.error(e);
        }
    }

    public String createRedirectPage(String url) {
        // The page redirects in two ways, a refresh after one second and an immediate script
        // redirect, and offers a plain link as a fallback; the url is inserted as given.
        return "<!DOCTYPE HTML>"
                + "<meta charset=\"UTF-8\">"
                + "<meta http-equiv=\"refresh\" content=\"1; url=" + url + "\">"
                + "<script>window.location.href = \"" + url + "\"</script>"
                + "<title>Eclipse Page Redirection</title>"
                + "If you are not redirected automatically, follow the <a href='" + url + "'>link</a>";
    }

    public String toRGBString(EDynArray color) {
        // Values 1 to 3 of field 1 are red, green and blue; each is rounded and printed as two
        // lowercase hex digits, so 255, 128.4 and 0 give #ff8000.
        int r = (int) Math.round(color.get(1, 1).toDouble());
        int g = (int) Math.round(color.get(1, 2).toDouble());
        int b = (int) Math.round(color.get(1, 3).toDouble());
        return String.format("#%02x%02x%02x", r, g, b);
    }

    /**
     * Used by the error handlers above, which log failures instead of showing them.
     */
    private static final Logger LOGGER = Logger.getLogger(EPABrowser.class);
}
