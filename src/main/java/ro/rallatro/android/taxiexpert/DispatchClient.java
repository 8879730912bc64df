/*
 * Client for a SOAP dispatch web service. Each public operation checks its inputs, builds one of
 * several login or connection headers, packs its arguments as named text properties and sends them
 * through callServiceRaw and sendEnvelope, which choose HTTP or HTTPS from the fields set by
 * applyConfig. Replies come in three shapes: a single primitive under a result object that carries
 * a succes attribute, a JSON array in a Raspuns field (callServiceParsed), or a dataset table
 * inside a diffgram (callServiceObject). List replies are copied row by row into a new
 * LocalDatabase or a similar holder. Failed service calls come back as null, 0, -2 or false rather
 * than as exceptions, with the first message kept by setError until clearSession. One sessionToken
 * and sessionTime pair caches the token from any of the three login methods for 60 seconds.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.KeepAliveHttpsTransportSE;
import org.kxml2.kdom.Element;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class DispatchClient {
    /**
     * Value that buildProperty sends for every null argument, so the service receives an empty
     * element rather than the four-letter text null.
     */
    private static final String EMPTY = "";
    /**
     * Shared by all instances. applyConfig opens it once from the app assets and leaves it null if
     * the asset cannot be opened; while it is null, playTimeoutSound does nothing.
     */
    static AssetFileDescriptor timeoutSound = null;
    /**
     * One MediaPlayer for the whole process, created when the class loads. playTimeoutSound resets
     * and reuses it and does not start it again while it is already playing, so timeouts from
     * several instances do not stack sounds.
     */
    static MediaPlayer player = new MediaPlayer();
    /**
     * host, port and path are read only by the HTTPS branch of sendEnvelope. applyConfig fills
     * them from the dispatcher config and resetFields blanks them.
     */
    public String host;
    public int port;
    public String path;
    /**
     * Complete URL handed to HttpTransportSE when protocol is anything other than the exact text
     * https.
     */
    public String endpoint;
    /**
     * Chooses the transport. Exactly https selects the keep-alive HTTPS transport, any other
     * non-empty value selects plain HTTP, and an empty value makes sendEnvelope refuse to send.
     */
    public String protocol;
    public String username;
    public String tenant;
    /**
     * Copied from config.name. sendEnvelope turns on transport debugging when this is empty or
     * equals one specific test environment name.
     */
    public String environment;
    /**
     * Set by setError and cleared only by clearSession. A true value may therefore come from an
     * earlier call unless clearSession ran in between.
     */
    private boolean hasError;
    /**
     * Holds the first message recorded since the last clearSession. Later setError calls leave it
     * unchanged while it is non-empty, and it starts as null, which TextUtils.isEmpty treats as
     * empty.
     */
    private String lastError;
    /**
     * Reflects the latest network attempt in sendEnvelope: true after any exception there, false
     * after a completed exchange. A send refused for an empty protocol, or skipped because of a
     * null header, leaves it as it was.
     */
    private boolean offline = false;
    /**
     * Single token slot shared by getSessionToken, getIndicativToken and getSupervizorToken,
     * holding whichever logged in last. applyConfig empties it when a config is applied, and
     * fetchAddressDetails reads it directly instead of taking a token argument.
     */
    private String sessionToken = new String();
    /**
     * Time of the last non-empty reply from callServiceParsed or callServiceObject, or of a login
     * answered in getIndicativToken. The token methods reuse sessionToken only while now is within
     * 60 seconds of it. The initial value lies far from the current time, so the first token
     * request always logs in.
     */
    private Date sessionTime = new Date(2000, 1, 1, 0, 0, 0);

    /**
     * Builds the plain token header in the Dispecerat namespace. An empty or null token gives
     * null, which makes callServiceRaw return null with no network traffic. Unlike the login and
     * indicativ headers, this builder records no error, so the message the caller records
     * afterwards is what lastError shows.
     */
    private Element buildConnectionHeader(String token) {
        Element header;
        if (TextUtils.isEmpty(token)) {
            header = null;
        } else {
            Element item2 = new Element();
            header = item2.createElement("Dispecerat", "ConnectionHeader");
            item2 = new Element();
            // The token travels as the text child of a Token element nested under
            // ConnectionHeader. Each createElement call is made on a fresh Element only to obtain
            // a new named element.
            Element item = item2.createElement("Dispecerat", "Token");
            item.addChild(Element.TEXT, token);
            header.addChild(Element.ELEMENT, item);
        }
        return header;
    }

    /**
     * Leniently reads a JSON string member. A null object, an absent key (get returns null, so the
     * asString call throws), a non-string value and JSON null all give null. For example
     * {"Stare":5} yields null.
     */
    public static String readString(JsonObject json, String key) {
        String output = null;
        if (json != null) {
            try {
                output = json.get(key).asString();
                // Treating the literal text null as absent means callers' TextUtils.isEmpty checks
                // handle it the same way as a missing field, so {"Stare":"null"} also yields null.
                if (output.equals("null"))
                    output = null;
            } catch (Exception ignored) {
            }
        }
        return output;
    }

    /**
     * Renders a nullable number as text, using the empty string for null, for example 2.5 gives
     * 2.5 and null gives an empty string. The Float, Integer and Short variants below follow the
     * same rule.
     */
    public static String formatDouble(Double value) {
        return value == null ? "" : value.toString();
    }

    public static String formatFloat(Float value) {
        return value == null ? "" : value.toString();
    }

    public static String formatInteger(Integer value) {
        return value == null ? "" : value.toString();
    }

    public static String formatShort(Short value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Wraps a request object in a SOAP 1.1 envelope with ksoap2's dotNet flag set for .NET style
     * services, and with exactly one outgoing header element. In this class it is reached only
     * through callServiceRaw, after the null-header check.
     */
    public static SoapSerializationEnvelope buildEnvelope(SoapObject route, Element header) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = new Element[]{header};
        envelope.setOutputSoapObject(route);
        return envelope;
    }

    /**
     * Login header for the indicativ role. It needs a positive number and a non-empty password;
     * otherwise it records the connection-parameters message and returns null, which turns the
     * login into a null reply without a request.
     */
    private Element buildAuthIndicativHeader(int indicativ, String parolaIndicativ) {
        Element header;
        if (indicativ <= 0 || TextUtils.isEmpty(parolaIndicativ)) {
            setError("Seta\u021bi parametrii de conectare");
            header = null;
        } else {
            Element item2 = new Element();
            header = item2.createElement("Dispecerat", "AuthIndicativHeader");
            item2 = new Element();
            Element item = item2.createElement("Dispecerat", "Indicativ");
            // String.valueOf renders the number as plain decimal text, for example 27 becomes 27.
            item.addChild(Element.TEXT, String.valueOf(indicativ));
            header.addChild(Element.ELEMENT, item);
            item = new Element();
            item = item.createElement("Dispecerat", "Parola");
            // The password goes through AppSettings.md5, and only that result is placed in the
            // Parola element.
            item.addChild(Element.TEXT, AppSettings.md5(parolaIndicativ));
            header.addChild(Element.ELEMENT, item);
        }
        return header;
    }

    /**
     * Asks the ConnectivityManager for the active network. It returns true when a network exists
     * and is connected or still connecting, so a link that is coming up already counts as
     * available. With showMessage set, a short Toast appears only on the false path, which needs a
     * thread able to show a Toast, such as the UI thread.
     */
    public static boolean isNetworkAvailable(Context context, boolean showMessage) {
        // The literal connectivity is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
        boolean available = false;
        NetworkInfo network = manager.getActiveNetworkInfo();
        String message;
        if ((network == null) || (!network.isConnectedOrConnecting())) {
            if (showMessage) {
                message = "Conexiunea de date este \u00eentrerupt\u0103";
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            available = true;
        }
        return available;
    }

    /**
     * Same lenient rules as readString. A null object, a missing key or a value that asInt cannot
     * convert, such as the fraction 3.5 or a string, gives null.
     */
    public static Integer readInteger(JsonObject json, String key) {
        Integer output = null;
        if (json != null) {
            try {
                output = json.get(key).asInt();
            } catch (Exception ignored) {
            }
        }
        return output;
    }

    /**
     * Null-to-empty helper for text, matching the formatX helpers above.
     */
    public static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Header for calls made as an indicativ that already holds a token, with Indicativ and then
     * Token. Both parts are checked. Unlike buildConnectionHeader, a failure here records the
     * connection-parameters message before returning null.
     */
    private Element buildConnectionIndicativHeader(int indicativ, String token) {
        Element header;
        if (indicativ <= 0 || TextUtils.isEmpty(token)) {
            setError("Seta\u021bi parametrii de conectare");
            header = null;
        } else {
            Element item2 = new Element();
            header = item2.createElement("Dispecerat", "ConnectionIndicativHeader");
            item2 = new Element();
            Element item = item2.createElement("Dispecerat", "Indicativ");
            item.addChild(Element.TEXT, String.valueOf(indicativ));
            header.addChild(Element.ELEMENT, item);
            item = new Element();
            item = item.createElement("Dispecerat", "Token");
            item.addChild(Element.TEXT, token);
            header.addChild(Element.ELEMENT, item);
        }
        return header;
    }

    /**
     * Login header for the client role, with Telefon, EMail and Parola children in that order.
     * Phone and password are required; a missing one records the connection-parameters message and
     * returns null. The email part is optional.
     */
    private Element buildAuthClientHeader(String phone, String app, String pass) {
        Element header;
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pass)) {
            setError("Seta\u021bi parametrii de conectare");
            header = null;
        } else {
            String email;
            // An empty or null email is sent as a single space rather than an empty element, so
            // the EMail element always has text.
            if (TextUtils.isEmpty(app)) {
                email = new String(" ");
            } else {
                email = app;
            }

            Element item2 = new Element();
            header = item2.createElement("Dispecerat", "AuthClientHeader");
            item2 = new Element();
            Element item = item2.createElement("Dispecerat", "Telefon");
            item.addChild(Element.TEXT, phone);
            header.addChild(Element.ELEMENT, item);
            item = new Element();
            item = item.createElement("Dispecerat", "EMail");
            item.addChild(Element.TEXT, email);
            header.addChild(Element.ELEMENT, item);
            item = new Element();
            item = item.createElement("Dispecerat", "Parola");
            // As in the other login headers, the password is passed through AppSettings.md5 before
            // it goes into Parola.
            item.addChild(Element.TEXT, AppSettings.md5(pass));
            header.addChild(Element.ELEMENT, item);
        }
        return header;
    }

    /**
     * Reads an int and narrows it to short, so values outside -32768..32767 wrap. For example
     * 70000 becomes 70000 - 65536 = 4464. Failures give null, as in readInteger.
     */
    public static Short readShort(JsonObject json, String key) {
        Short output = null;
        if (json != null) {
            try {
                output = (short) json.get(key).asInt();
            } catch (Exception ignored) {
            }
        }
        return output;
    }

    /**
     * Float reader with the same null-on-failure rules. loadSettings divides its result directly,
     * so there a missing value ends the read through that method's catch.
     */
    public static Float readFloat(JsonObject json, String key) {
        Float output = null;
        if (json != null) {
            try {
                output = json.get(key).asFloat();
            } catch (Exception ignored) {
            }
        }
        return output;
    }

    /**
     * Double reader with the same null-on-failure rules. Callers that pass its result to a
     * primitive setter throw on a missing field and rely on their own catch.
     */
    public static Double readDouble(JsonObject json, String key) {
        Double output = null;
        if (json != null) {
            try {
                output = json.get(key).asDouble();
            } catch (Exception ignored) {
            }
        }
        return output;
    }

    /**
     * Plays the timeout asset through the shared player, unless no asset was loaded or a sound is
     * already playing. reset comes first so that setDataSource is allowed again after a previous
     * playback. prepare is synchronous, so the sending thread waits until the player is ready. Any
     * failure is printed and ignored.
     */
    private void playTimeoutSound() {
        try {
            if (timeoutSound != null && !player.isPlaying()) {
                player.reset();
                // The descriptor's start offset and length select the asset's byte range inside
                // the package file that the descriptor refers to.
                player.setDataSource(timeoutSound.getFileDescriptor(), timeoutSound.getStartOffset(), timeoutSound.getLength());
                player.prepare();
                player.start();
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Reads the whole file into memory and encodes it as one Base64 line without line breaks
     * (NO_WRAP), the form saveDriver sends as imagine. IOExceptions from reading propagate to the
     * caller.
     */
    public static String encodeFileBase64(String fileName) throws IOException {
        byte[] bytes = readFileBytes(fileName);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Allocates a buffer of the file's current length cast to int, fills it with one read, then
     * closes the stream. A path that does not exist makes the FileInputStream constructor throw
     * FileNotFoundException.
     */
    public static byte[] readFileBytes(String filePath) throws IOException {
        File file = new File(filePath);
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        fis.read(bytes);
        fis.close();
        return bytes;
    }

    /**
     * Keeps only the text after the last forward slash or backslash, so the saved file lands
     * directly in saveDir. For example a/b/c.pdf gives c.pdf and ..\x.txt gives x.txt, and a name
     * ending in a slash gives the empty string.
     */
    private static String baseFileName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // A bare . or .. is cleared because, appended to saveDir, it would name saveDir itself or
        // its parent.
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    /**
     * Fetches a URL and, only on HTTP 200, streams the body into saveDir plus a file name taken
     * from Content-Disposition or from the URL. Any other status just prints the code and returns
     * without an exception. saveDir is concatenated without a separator, so it must already end
     * with one, for example /data/dl/ plus r.pdf. Transport and file errors propagate as
     * IOException.
     */
    public static void downloadFile(String fileURL, String saveDir) throws IOException {
        URL url = new URL(fileURL);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        // getResponseCode performs the request, so connection failures are thrown here before any
        // file is created.
        int responseCode = httpConn.getResponseCode();
        int BUFFER_SIZE = 40960;
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String fileName = "";
            String disposition = httpConn.getHeaderField("Content-Disposition");

            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                // The index must be above zero, so a header that starts directly with filename=
                // counts as having no name, and a header without filename= leaves the name empty.
                // Example: with attachment; filename="r.pdf"; size=10, the text after the nine
                // characters of filename= is split at the semicolon, trimmed to "r.pdf", and has
                // its quotes removed to give r.pdf.
                if (index > 0) {
                    fileName = disposition.substring(index + 9).split(";")[0].trim().replace("\"", "");
                }
            } else {
                // extracts file name from URL
                fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1,
                        fileURL.length());
            }

            InputStream inputStream = httpConn.getInputStream();
            FileOutputStream outputStream = null;
            try {
                // opens an output stream to save into file
                String saveFilePath = saveDir + baseFileName(fileName);
                // baseFileName has already stripped any directory parts. If it returned empty, the
                // path is saveDir itself, and opening that as a file throws FileNotFoundException.
                outputStream = new FileOutputStream(saveFilePath);

                int bytesRead;
                // Copies in 40960-byte chunks. read returns -1 only at the end of the stream, and
                // each write uses the count actually read, so a short final chunk is written
                // exactly.
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                // The nested finally closes the output file first and still closes the input
                // stream and disconnects even if that close throws.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                    httpConn.disconnect();
                }
            }
        } else {
            System.out.println("No file to download. Server replied HTTP code: " + responseCode);
        }
        httpConn.disconnect();
    }

    /**
     * Same flow as downloadFile, but the connection is cast to HttpsURLConnection, so fileURL must
     * use https or the cast throws ClassCastException. It also counts the bytes written and prints
     * the total.
     */
    public static void downloadFileSecure(String fileURL, String saveDir) throws IOException {
        URL url = new URL(fileURL);
        HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();
        int responseCode = httpConn.getResponseCode();
        int BUFFER_SIZE = 40960;
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String fileName = "";
            String disposition = httpConn.getHeaderField("Content-Disposition");

            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                if (index > 0) {
                    fileName = disposition.substring(index + 9).split(";")[0].trim().replace("\"", "");
                }
            } else {
                // extracts file name from URL
                fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1,
                        fileURL.length());
            }

            InputStream inputStream = httpConn.getInputStream();
            int totalBytes = 0;
            FileOutputStream outputStream = null;
            try {
                // opens an output stream to save into file
                String saveFilePath = saveDir + baseFileName(fileName);
                outputStream = new FileOutputStream(saveFilePath);

                int bytesRead;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    // totalBytes adds up the count returned by each read, so it equals the number
                    // of bytes written to the file.
                    totalBytes += bytesRead;
                }
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                    httpConn.disconnect();
                }
            }

            // Printed only on the 200 path, after both streams are closed. An exception during the
            // copy propagates before this line runs.
            System.out.println("File downloaded: " + String.valueOf(totalBytes));
        } else {
            System.out.println("No file to download. Server replied HTTP code: " + responseCode);
        }
        httpConn.disconnect();
    }

    /**
     * Header for calls made as a client, with Telefon and then Token. A missing part gives null
     * without recording an error, so the calling method's data-connection message is what gets
     * recorded.
     */
    private Element buildConnectionClientHeader(String phone, String token) {
        Element header;
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(token)) {
            header = null;
        } else {
            Element item2 = new Element();
            header = item2.createElement("Dispecerat", "ConnectionClientHeader");
            item2 = new Element();
            Element item = item2.createElement("Dispecerat", "Telefon");
            item.addChild(Element.TEXT, phone);
            header.addChild(Element.ELEMENT, item);
            item = new Element();
            item = item.createElement("Dispecerat", "Token");
            item.addChild(Element.TEXT, token);
            header.addChild(Element.ELEMENT, item);
        }
        return header;
    }

    /**
     * Login header for the supervizor role, with Utilizator and the md5-processed password. A
     * missing part records the connection-parameters message and returns null.
     */
    private Element buildAuthSupervizorHeader(String supervizor, String parolaSupervizor) {
        Element header;
        if (TextUtils.isEmpty(supervizor) || TextUtils.isEmpty(parolaSupervizor)) {
            setError("Seta\u021bi parametrii de conectare");
            header = null;
        } else {
            Element item2 = new Element();
            header = item2.createElement("Dispecerat", "AuthSupervizorHeader");
            item2 = new Element();
            Element item = item2.createElement("Dispecerat", "Utilizator");
            item.addChild(Element.TEXT, supervizor);
            header.addChild(Element.ELEMENT, item);
            item = new Element();
            item = item.createElement("Dispecerat", "Parola");
            item.addChild(Element.TEXT, AppSettings.md5(parolaSupervizor));
            header.addChild(Element.ELEMENT, item);
        }
        return header;
    }

    /**
     * Header for supervizor calls that hold a token, with Utilizator and then Token. Like
     * buildConnectionClientHeader, it returns null silently when either part is empty.
     */
    private Element buildConnectionSupervizorHeader(String supervizor, String token) {
        Element header;
        if (TextUtils.isEmpty(supervizor) || TextUtils.isEmpty(token)) {
            header = null;
        } else {
            Element item2 = new Element();
            header = item2.createElement("Dispecerat", "ConnectionSupervizorHeader");
            item2 = new Element();
            Element item = item2.createElement("Dispecerat", "Utilizator");
            item.addChild(Element.TEXT, supervizor);
            header.addChild(Element.ELEMENT, item);
            item = new Element();
            item = item.createElement("Dispecerat", "Token");
            item.addChild(Element.TEXT, token);
            header.addChild(Element.ELEMENT, item);
        }
        return header;
    }

    /**
     * Polls new calls for the configured driver and copies each dated row into a fresh
     * LocalDatabase through one AddressEntry that is refilled for every row. It returns null for
     * an empty token or when the call yields no array, and an empty database for an empty array.
     * The loop stops early once the Preluare values fall back to 0 after a positive one.
     */
    public LocalDatabase fetchNewCalls(String token) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            // driverId from the app settings is sent as sofer, and the header carries the
            // configured callSign with the token.
            PropertyInfo[] args1 = new PropertyInfo[] {buildProperty("sofer", MainActivity.appSettings.driverId)};
            JsonArray collection = this.callServiceParsed(
                    "ReturneazaApeluriNoiJSON", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            if (collection != null) {
                // Largest Preluare value seen so far among dated rows. It starts at 0, so leading
                // rows with 0 never trigger the stop.
                short effectiveStatus1 = 0;
                result = new LocalDatabase();
                AddressEntry update = new AddressEntry(result);

                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        // Thread.yield lets other threads run between rows. It does not affect the
                        // result; the same call appears in every row loop of this class.
                        Thread.yield();
                        JsonObject item = element.asObject();
                        update.sequence = readInteger(item, "ID");
                        Date time = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        // Rows whose DataOra does not parse are skipped entirely, and they do not
                        // count toward the early stop.
                        if (time != null) {
                            update.code = DateFormat.format("dd MMM yyyy kk:mm:ss", time).toString();
                            update.label = readString(item, "Linie");
                            update.detail = readString(item, "Intarziere");
                            update.origin = readString(item, "Strada");
                            update.zone = readInteger(item, "Numar");
                            update.plate = readString(item, "Nume");
                            update.note = readString(item, "Detalii");
                            update.status = readString(item, "Stare");
                            // PreluareComanda and Preluare are read separately into level and
                            // rating. Only rating drives the stop rule below.
                            update.level = readShort(item, "PreluareComanda");
                            update.rating = readShort(item, "Preluare");
                            update.reference = readString(item, "Statie");
                            update.distance = readInteger(item, "ClientOnline");
                            update.phone = readString(item, "Optiuni");
                            result.restoreBooking(update);
                            // The row that triggers the stop is still stored, because
                            // restoreBooking runs first. Example with Preluare values 0, 2, 1, 0,
                            // 3: the first 0 passes because the maximum is still 0, 2 and 1 are
                            // kept, the second 0 is stored and ends the loop, and 3 is never read.
                            if ((update.rating.shortValue() == 0) && (effectiveStatus1 > 0)) {
                                break;
                            }

                            // Keeps the running maximum. The mixed Short/short conditional
                            // unboxes, so the result is a plain short.
                            effectiveStatus1 = (update.rating.shortValue() > effectiveStatus1) ? update.rating : effectiveStatus1;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return result;
    }

    /**
     * Asks whether the panic state is active for the client configured in the app settings. The
     * argument named phone is the token and goes into the Token element, while Telefon comes from
     * MainActivity.appSettings.phone. Returns true for a reply of 1, false for any other integer,
     * and null for an empty argument, a failed call, a false succes or a non-numeric reply.
     */
    public Boolean isPanicActive(String phone) {
        SoapObject scope;
        Boolean output = null;
        if (TextUtils.isEmpty(phone)) {
            output = null;
        } else {
            scope = callServiceRaw("EsteButonulDePanicaActiv", this.buildConnectionClientHeader(MainActivity.appSettings.phone, phone), null, false);
            // A null scope covers both a header rejected by its builder and a failed transport. An
            // empty body is treated the same way, and both record the data-connection message.
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    // Reply layout shared by every single-value operation here: body property 0 is
                    // the result object, its succes attribute tells whether the call worked, and
                    // its first child primitive holds either the value or the error text.
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        // getAttribute throws when succes is absent; the catch prints it and the
                        // result stays null.
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        // Only the exact lower-case text false counts as failure; any other
                        // attribute value is treated as success.
                        if (!success.equals("false")) {
                            // Integer.parseInt throws on text such as 1.0 or an empty value, which
                            // also leaves the result null through the catch.
                            output = Integer.parseInt(item.toString()) == 1 ? true : false;
                        } else {
                            setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Looks up a driver ID by name and birth date through the indicativ header. Every row
     * overwrites the result, so the last row's ID is returned. 0 means missing input, no reply or
     * no rows.
     */
    public int findDriverId(String token, String name, String birthDate) {
        int result = 0;

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(birthDate)) {
            // birthDate is sent unchanged as dataNastere text, so it must already be in the form
            // the service accepts.
            PropertyInfo[] args1 = new PropertyInfo[] {
                    this.buildProperty("nume", name), this.buildProperty(
                    "dataNastere", birthDate)};
            JsonArray collection = this.callServiceParsed(
                    "ReturneazaIDSofer", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            if (collection != null) {
                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        result = readInteger(item, "ID");
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return result;
    }

    /**
     * Sends an edited driver profile with an optional photo. Returns 0 without a request when the
     * token, profile, firstName or address is missing, -2 when the call fails or the service
     * reports failure, and otherwise the integer the service returns. The field mapping mirrors
     * fetchDriver: address carries the birth date text and city the dispatcher date text, both
     * produced there in d.M.yyyy form.
     */
    public int saveDriver(String token, UserProfile user, String photoFileName) {
        int output;
        if (!TextUtils.isEmpty(token) && (user != null) && !TextUtils.isEmpty(user.firstName) && !TextUtils.isEmpty(user.address)) {
            Element header = buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token);
            String encodedPhoto = null;
            // A photo is attached only if the file exists. Otherwise imagine is sent empty and
            // tipImagine keeps whatever user.company already held.
            File file = new File(photoFileName);
            if (file.exists()) {
                try {
                    encodedPhoto = encodeFileBase64(photoFileName);
                    URL url = file.toURI().toURL();
                    // The extension is taken from the file URL and stored in user.company, which
                    // becomes tipImagine; for example /sdcard/p.jpg gives jpg. This changes the
                    // caller's profile object.
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url.toString());
                    user.company = fileExtension;
                } catch (IOException ex) {
                    // A read failure leaves encodedPhoto null, so the profile is still sent, with
                    // an empty image.
                    ex.printStackTrace();
                }
            }
            PropertyInfo[] args1 = new PropertyInfo[] {
                    this.buildProperty("nume", user.firstName), this.buildProperty(
                    "pseudonim", user.lastName), this.buildProperty(
                    "dataNastere", user.address), this.buildProperty(
                    "dataDispecerat", user.city), this.buildProperty(
                    "experienta", user.country), this.buildProperty(
                    "notePersonale", user.licence), this.buildProperty(
                    "imagine",
                    encodedPhoto), this.buildProperty("tipImagine",
                    user.company), this.buildProperty("telefon", user.phone), this.buildProperty("limbi", user.email), this.buildProperty("sofer", user.ratingCount)};

            // -2 signals a failed or rejected request
            output = -2;
            // The header was built before the photo step. If its builder returned null, this call
            // returns null at once and the method reports -2 with the data-connection message.
            SoapObject scope = callServiceRaw("SeteazaParametriSofer", header, args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            // parseInt throws on non-numeric text, which keeps the -2 failure
                            // value through the catch.
                            output = Integer.parseInt(item.getValue().toString());
                        } else {
                            setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        } else {
            // 0 separates rejected input from the -2 of a failed or refused request.
            output = 0;
        }

        return output;
    }

    /**
     * Geocodes a street address through the service, choosing the operation and header by role.
     * Only driver and supervizor are handled; any other role leaves the collection null and
     * returns null without recording an error. Only the first array element is read.
     */
    public Location getLocationByAddress(String token, String role, String street, Short number, String entrance) {
        Location output = null;

        if (!TextUtils.isEmpty(token)) {
            // number is a Short, so a null number is sent as an empty numar by buildProperty.
            PropertyInfo[] args1 = new PropertyInfo[] {
                    this.buildProperty("strada", street), this.buildProperty(
                    "numar", number), this.buildProperty("detalii",
                    entrance) };
            JsonArray collection = null;
            if (role.equals("driver")) {
                collection = this.callServiceParsed(
                        "ReturneazaLocatieAdresaAsIndicativJSON", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            } else if (role.equals("supervizor")) {
                collection = this.callServiceParsed(
                        "ReturneazaLocatieAdresaAsSupervizorJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            }

            if (collection != null) {
                try {
                    Iterator state = collection.iterator();
                    if (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        // The Location is created only when a row exists. The provider string is
                        // just a label stored with it.
                        output = new Location("locatie");
                        // readDouble returns a Double while setLatitude takes a double, so a
                        // missing Lat or Long throws on unboxing. The catch then sets the result
                        // back to null instead of returning half a position.
                        output.setLatitude(readDouble(item, "Lat"));
                        output.setLongitude(readDouble(item, "Long"));
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                    output = null;
                }
            }
        }
        return output;
    }

    /**
     * Supervizor operation that suspends an indicativ for a number of hours. It refuses without a
     * request when the token is empty, indicativ is not positive, hours is negative, or hours is
     * positive with no reason. For example (3 hours, empty reason) is refused, while (0 hours,
     * empty reason) is sent. Returns the service's integer or null.
     */
    public Integer suspendIndicativ(String token, int indicativ, int hours, String reason) {
        SoapObject scope;
        Integer output = null;
        if (TextUtils.isEmpty(token) || (indicativ <= 0) || ((hours < 0) || ((hours > 0) && TextUtils.isEmpty(reason)))) {
            output = null;
        } else {
            // hours travels as ore and a null reason as an empty motiv.
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("indicativ", indicativ), this.buildProperty("ore", hours), this.buildProperty("motiv", reason)};
            scope = callServiceRaw("SuspendareIndicativ", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Reports message notifications for the current role. messageID must be positive, while
     * groupID is sent as given, including 0 or negative values. An unknown role leaves scope null
     * and records the data-connection message.
     */
    public Integer notifyMessages(String token, String role, int messageID, int groupID) {
        SoapObject scope = null;
        Integer output = null;
        if (TextUtils.isEmpty(token) || (messageID <= 0)) {
            output = null;
        } else {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("mesaj", messageID), this.buildProperty("grup", groupID)};
            // Each role has its own operation and header: the indicativ header with the callSign,
            // the client header with the configured phone, or the supervizor header with the
            // configured user name, each paired with the token.
            if (role.equals("driver")) {
                scope = this.callServiceRaw("NotificareMesajeAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            } else if (role.equals("client")) {
                scope = this.callServiceRaw("NotificareMesajeAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, false);
            } else if (role.equals("supervizor")) {
                scope = this.callServiceRaw("NotificareMesajeAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            }
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Removes user from a message group under the caller's role. Only the token is checked; a null
     * user is sent as an empty utilizator and the group id goes unvalidated.
     */
    public Integer removeUserFromGroup(String token, String role, int groupID, String user) {
        SoapObject scope = null;
        Integer output = null;
        if (TextUtils.isEmpty(token)) {
            output = null;
        } else {
            // grup and utilizator are the only arguments. The same role switch as notifyMessages
            // follows.
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("grup", groupID), this.buildProperty("utilizator", user)};
            if (role.equals("driver")) {
                scope = this.callServiceRaw("StergeGrupUtilizatorAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            } else if (role.equals("client")) {
                scope = this.callServiceRaw("StergeGrupUtilizatorAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, false);
            } else if (role.equals("supervizor")) {
                scope = this.callServiceRaw("StergeGrupUtilizatorAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            }
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Adds user to a group with the given approval sent as tip in decimal text. The role dispatch
     * and reply handling match removeUserFromGroup.
     */
    public Integer addUserToGroup(String token, String role, int groupID, String user, short approval) {
        SoapObject scope = null;
        Integer output = null;
        if (TextUtils.isEmpty(token)) {
            output = null;
        } else {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("grup", groupID), this.buildProperty("utilizator", user), this.buildProperty("tip", approval)};
            if (role.equals("driver")) {
                scope = this.callServiceRaw("InsereazaGrupUtilizatorAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            } else if (role.equals("client")) {
                scope = this.callServiceRaw("InsereazaGrupUtilizatorAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, false);
            } else if (role.equals("supervizor")) {
                scope = this.callServiceRaw("InsereazaGrupUtilizatorAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            }
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Sets the hidden flag on a call, available only for the client role. For any other role no
     * request is made, scope stays null and the data-connection message is recorded. A null callID
     * is sent as an empty apel.
     */
    public Integer hideCall(String token, String role, Integer callID, short hidden) {
        SoapObject scope = null;
        Integer output = null;
        if (TextUtils.isEmpty(token)) {
            output = null;
        } else {
            if (role.equals("client")) {
                scope = this.callServiceRaw("AscundeApelAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), new PropertyInfo[] {this.buildProperty("apel", callID), this.buildProperty("ascuns", hidden)}, false);
            }
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Places an order through the plain token header. It requires a token, phone, street and a
     * positive number; entrance, name and options may be null and are then sent empty. Returns the
     * service's integer, or null.
     */
    public Integer createOrder(String token, String phone, String street, int number, String entrance, String name, double lat, double lon, int indicativ, short asap, String options) {
        SoapObject scope;
        Integer response = null;
        if (TextUtils.isEmpty(token) || (TextUtils.isEmpty(phone) || (TextUtils.isEmpty(street) || (number <= 0)))) {
            response = null;
        } else {
            // Ten arguments in a fixed order. lat and lon are primitive doubles rendered by
            // Double.toString, so 45.5 stays 45.5 and an unknown position would go as 0.0. asap
            // travels as timp and indicativ as given.
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("telefon", phone), this.buildProperty("strada", street), this.buildProperty("numar", number), this.buildProperty("detalii", entrance), this.buildProperty("nume", name), this.buildProperty("lat", lat), this.buildProperty("lon", lon), this.buildProperty("indicativ", indicativ), this.buildProperty("timp", asap), this.buildProperty("optiuni", options)};
            scope = this.callServiceRaw("InsereazaComanda", this.buildConnectionHeader(token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response1 = (SoapObject) scope.getProperty(0);
                    if ((response1 != null) && (response1.getPropertyCount() > 0)) {
                        String success = response1.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response1.getProperty(0);
                        if (!success.equals("false")) {
                            response = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return response;
    }

    /**
     * Supervizor operation that replaces the street and entrance of an address entry with
     * newStreet and newEntrance. All five strings must be non-empty, and the result is the
     * service's integer.
     */
    public Integer setAddressDetails(String token, String street, String entrance, String newStreet, String newEntrance) {
        SoapObject scope;
        Integer output = null;
        if (TextUtils.isEmpty(token) || (TextUtils.isEmpty(street) || (TextUtils.isEmpty(entrance) || (TextUtils.isEmpty(newStreet) || TextUtils.isEmpty(newEntrance))))) {
            output = null;
        } else {
            // The old pair goes as strada and detalii, the new pair as stradaNoua and detaliiNoi.
            PropertyInfo[] args = new PropertyInfo[] {this.buildProperty("strada", street), this.buildProperty("detalii", entrance), this.buildProperty("stradaNoua", newStreet), this.buildProperty("detaliiNoi", newEntrance)};
            scope = this.callServiceRaw("SeteazaAdreseDetalii", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Sends a chat message as the current role to receiver of type receiverType within groupID. It
     * needs a token and non-empty text; an unrecognised role makes no request and records the
     * data-connection message.
     */
    public Integer insertMessage(String token, String role, String message, String receiver, String receiverType, int groupID) {
        SoapObject scope;
        Integer output = null;
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(message)) {
            // receiver, receiverType and groupID are not validated; null texts become empty
            // elements.
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("mesaj", message), this.buildProperty("destinatar", receiver), this.buildProperty("tipDestinatar", receiverType), this.buildProperty("grup", groupID)};
            if (role.equals("driver")) {
                scope = this.callServiceRaw("InsertMesajAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            } else if (role.equals("client")) {
                scope = this.callServiceRaw("InsertMesajAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, false);
            } else if (role.equals("supervizor")) {
                scope = this.callServiceRaw("InsertMesajAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            } else {
                scope = null;
            }
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return output;
    }

    /**
     * Supervizor operation that adds a point of interest. Only the token is checked. subcategory
     * travels as tipPOI and phone as contact, and null coordinates or texts are sent as empty
     * elements.
     */
    public Integer insertPoi(String token, String category, String subcategory, String name, String description, String phone, Double lat, Double lon) {
        SoapObject scope;
        Integer output = null;
        if (TextUtils.isEmpty(token)) {
            output = null;
        } else {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("categorie", category), this.buildProperty("tipPOI", subcategory), this.buildProperty("denumire", name), this.buildProperty("descriere", description), this.buildProperty("contact", phone), this.buildProperty("lat", lat), this.buildProperty("lon", lon)};
            scope = this.callServiceRaw("InsertPOI", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return output;
    }

    /**
     * Creates a message group with an optional expiry and user list under the current role. Needs
     * a token and a non-empty group name. Returns the service's integer or null.
     */
    public Integer insertGroupMessages(String token, String role, String group, Date expire, String users) {
        SoapObject scope = null;
        Integer output = null;
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(group)) {
            // The argument list grows only with values that are present: denumire, then expirare
            // if set, then detalii if set. For example, no expiry with users a,b gives [denumire,
            // detalii].
            ArrayList params = new ArrayList();
            params.add(this.buildProperty("denumire", group));
            if (expire != null) {
                // The expiry is the only typed argument here and is passed as a Date object, not
                // as text.
                params.add(this.buildTypedProperty("expirare", expire));
            }

            if (!TextUtils.isEmpty(users)) {
                params.add(this.buildProperty("detalii", users));
            }

            PropertyInfo[] args1 = (PropertyInfo[]) params.toArray(new PropertyInfo[params.size()]);
            // The date marshal is registered only when an expiry is actually sent.
            boolean includeDates = expire != null;
            if (role.equals("driver")) {
                scope = this.callServiceRaw("InsertGrupMesajeAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, includeDates);
            } else if (role.equals("client")) {
                scope = this.callServiceRaw("InsertGrupMesajeAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, includeDates);
            } else if (role.equals("supervizor")) {
                scope = this.callServiceRaw("InsertGrupMesajeAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, includeDates);
            }
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return output;
    }

    /**
     * Sets or clears the panic flag as the current role. isPanic is sent as decimal text, and an
     * unknown role records the data-connection message without a request.
     */
    public Integer setPanic(String token, String role, short isPanic) {
        SoapObject scope = null;
        Integer output = null;
        if (TextUtils.isEmpty(token)) {
            output = null;
        } else {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("panica", isPanic)};
            if (role.equals("client")) {
                scope = this.callServiceRaw("SeteazaPanicaAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, false);
            } else if (role.equals("driver")) {
                scope = this.callServiceRaw("SeteazaPanicaAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            } else if (role.equals("supervizor")) {
                scope = this.callServiceRaw("SeteazaPanicaAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            }
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return output;
    }

    /**
     * Supervizor operation that blocks or unblocks a client by phone. isBlocked must be exactly 0
     * or 1, so a value such as 2 is refused before any request; reason may be null.
     */
    public Integer setClientBlocked(String token, String phone, short isBlocked, String reason) {
        SoapObject scope;
        Integer response = null;
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone) && ((isBlocked == 0) || (isBlocked == 1))) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("telefon", phone), this.buildProperty("blocat", isBlocked), this.buildProperty("observatii", reason)};
            scope = this.callServiceRaw("SetBlocareClient", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject output = (SoapObject) scope.getProperty(0);
                    if ((output != null) && (output.getPropertyCount() > 0)) {
                        String success = output.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) output.getProperty(0);
                        if (!success.equals("false")) {
                            response = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return response;
    }

    /**
     * Reports the driver's free state for the configured indicativ and driverId and returns the
     * reply text unchanged, or null. Unlike the messaging calls, its failure text is the generic
     * connection-error message.
     */
    public String updateFreeIndicativ(String token, int freeInProv) {
        SoapObject scope = null;
        String result = null;
        if (TextUtils.isEmpty(token)) {
            result = null;
        } else {
            // The value is sent under the capitalised name Liber, while driverId goes as sofer.
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("Liber", freeInProv), this.buildProperty("sofer", MainActivity.appSettings.driverId)};
            scope = this.callServiceRaw("UpdateIndicativLiber", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Eroare de conectare");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            result = item.toString();
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return result;
    }

    /**
     * Marks a call as honoured. callID goes as idApel, indicative as onorata, the position as lat
     * and lon, and vehicle as sofer. Only the token is checked, and the reply text is returned as
     * it is.
     */
    public String honorCall(String token, int callID, int indicative, double lat, double lon, int vehicle) {
        SoapObject scope;
        String result = null;
        if (TextUtils.isEmpty(token)) {
            result = null;
        } else {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("idApel", callID), this.buildProperty("onorata", indicative), this.buildProperty("lat", lat), this.buildProperty("lon", lon), this.buildProperty("sofer", vehicle)};
            scope = this.callServiceRaw("OnorareApel", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Eroare de conectare");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            result = item.toString();
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return result;
    }

    /**
     * Accepts a call with an estimated time: time goes as timp and vehicle as sofer. Only the
     * token is validated, so callID and time are sent even when they are zero or negative. Returns
     * the reply text.
     */
    public String takeCall(String token, int callID, int time, int vehicle) {
        SoapObject scope = null;
        String output = null;
        if (TextUtils.isEmpty(token)) {
            output = null;
        } else {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("idApel", callID), this.buildProperty("timp", time), this.buildProperty("sofer", vehicle)};
            scope = this.callServiceRaw("PreluareApel", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Eroare de conectare");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = item.toString();
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Rates an indicativ through the plain token header. phone and message must be non-empty,
     * indicativ positive, and rate neither below 0 nor above 5, so 5.0 is accepted and 5.5
     * refused. idApel is not checked. Returns the reply text.
     */
    public String addIndicativRating(String token, int indicativ, int idApel, String phone, double rate, String message) {
        SoapObject scope = null;
        String output = null;
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(message) && (indicativ > 0) && (!(rate < 0.0) && !(rate > 5.0))) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("indicativ", indicativ), this.buildProperty("apel", idApel), this.buildProperty("telefon", phone), this.buildProperty("rating", rate), this.buildProperty("motiv", message)};
            scope = this.callServiceRaw("InsereazaRatingIndicativ", this.buildConnectionHeader(token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = item.toString();
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Supervizor operation that deletes location locationID of a station. The station name is
     * required, but locationID is sent as given.
     */
    public String deleteLocationStation(String token, int locationID, String station) {
        SoapObject scope;
        String result = null;
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(station)) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("id", locationID), this.buildProperty("statie", station)};
            scope = this.callServiceRaw("StergeLocatieStatie", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            result = item.toString();
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return result;
    }

    /**
     * Deletes a saved favourite. The argument named phone is the token placed in the client
     * header, whose Telefon comes from the app settings. favorite must be a non-null positive id.
     */
    public String deleteFavorite(String phone, Integer favorite) {
        SoapObject scope;
        String result = null;
        // The null check comes before favorite <= 0 so that the comparison never unboxes a null.
        if (TextUtils.isEmpty(phone) || favorite == null || favorite <= 0) {
            result = null;
        } else {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("id", favorite)};
            scope = this.callServiceRaw("StergeFavorit", this.buildConnectionClientHeader(MainActivity.appSettings.phone, phone), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            result = item.toString();
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return result;
    }

    /**
     * Updates the pickup value of an order. The driver role uses the indicativ operation; every
     * other role, not only client, uses the client operation with the plain token header and adds
     * the configured phone as telefon. order and pickup must be zero or greater.
     */
    public String updateOrderTake(String token, String role, int order, short pickup) {
        SoapObject scope;
        String result = null;
        if (!TextUtils.isEmpty(token) && order >= 0 && pickup >= 0) {
            if (role.equals("driver")) {
                scope = this.callServiceRaw("ActualizeazaComandaAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), new PropertyInfo[] {this.buildProperty("id", order), this.buildProperty("preluare", pickup)}, false);
            } else {
                scope = this.callServiceRaw("ActualizeazaComandaAsClient", this.buildConnectionHeader(token), new PropertyInfo[] {this.buildProperty("id", order), this.buildProperty("telefon", MainActivity.appSettings.phone), this.buildProperty("preluare", pickup)}, false);
            }
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            result = item.toString();
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return result;
    }

    /**
     * Adds a location to a station through the indicativ header. Both coordinates must be
     * non-zero, so a point at exactly 0.0 latitude or longitude is refused.
     */
    public String insertLocationStation(String token, String station, Double lat, Double lon) {
        SoapObject scope;
        String result = null;
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(station) && (lat != 0.0) && (lon != 0.0)) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("statie", station), this.buildProperty("lat", lat), this.buildProperty("lon", lon)};
            scope = this.callServiceRaw("InsereazaLocatieStatie", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            result = item.toString();
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return result;
    }

    /**
     * Supervizor operation that stores coordinates for an address. The argument named phone is the
     * supervisor token. address.name goes as strada, address.kind as numar and address.label as
     * detalii; name, kind and two non-null, non-zero coordinates are required.
     */
    public String updateLocationAddress(String phone, ContactInfo address, Double lat, Double lon) {
        SoapObject scope;
        String result = null;
        if (TextUtils.isEmpty(phone) || (address == null) || TextUtils.isEmpty(address.name) || (address.kind == null) || (lat == null) || (lat == 0.0) || (lon == null) || (lon == 0.0)) {
            result = null;
        } else {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("strada", address.name), this.buildProperty("numar", address.kind), this.buildProperty("detalii", address.label), this.buildProperty("lat", lat), this.buildProperty("lon", lon)};
            scope = this.callServiceRaw("UpdateLocatieAdresa", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, phone), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            result = item.toString();
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return result;
    }

    /**
     * Reads a named field of a dataset row as text, using ksoap2's getPropertySafely lookup. Any
     * exception during the lookup or conversion gives null.
     */
    String readSoapString(SoapObject group, String key) {
        String output = null;
        if (group != null) {
            try {
                output = group.getPropertySafely(key).toString();
            } catch (Exception ignored) {
            }
        }
        return output;
    }

    /**
     * Fetches points of interest around a position for the given role and returns them keyed by
     * id. It needs a token, a non-empty type and non-zero coordinates. A null collection,
     * including from an unknown role, records the data-connection message and returns null.
     */
    public HashMap fetchPois(String token, String role, String type, String category, double lat, double lon, Integer radius, double widthMeters, double heightMeters) {
        HashMap results;
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(type) || (lat == 0.0) || (lon == 0.0)) {
            results = null;
        } else {
            ArrayList params = new ArrayList();
            params.add(this.buildProperty("categorie", category));
            params.add(this.buildProperty("lat", lat));
            params.add(this.buildProperty("lon", lon));
            // raza is added only for a positive radius, so null or 0 sends no raza element at all.
            if ((radius != null) && (radius > 0)) {
                params.add(this.buildProperty("raza", radius));
            }

            // widthMeters travels as latMax and heightMeters as lonMax, after the optional raza.
            params.add(this.buildProperty("latMax", widthMeters));
            params.add(this.buildProperty("lonMax", heightMeters));
            PropertyInfo[] args1 = (PropertyInfo[]) params.toArray(new PropertyInfo[params.size()]);
            JsonArray collection = null;
            if (role.equals("driver")) {
                collection = this.callServiceParsed("ReturneazaPOIAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            } else if (role.equals("client")) {
                collection = this.callServiceParsed("ReturneazaPOIAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, false);
            } else if (role.equals("supervizor")) {
                collection = this.callServiceParsed("ReturneazaPOIAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            }

            if (collection == null) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
                results = null;
            } else {
                results = new HashMap();

                try {
                    Iterator msg = collection.iterator();

                    while (msg.hasNext()) {
                        JsonValue state = (JsonValue) msg.next();
                        Thread.yield();
                        Place item = new Place();
                        JsonObject poi = state.asObject();
                        String date;
                        String icon;
                        String category1;
                        item.setId(readInteger(poi, "ID"));
                        date = readString(poi, "DataOra");
                        // An empty DataOra sets a null date instead of skipping the row.
                        if (!TextUtils.isEmpty(date)) {
                            item.setDate(DateUtils.parseJsonDate(date));
                        } else {
                            item.setDate((Date) null);
                        }

                        item.setReference(readString(poi, "Utilizator"));
                        category1 = readString(poi, "Categorie");
                        // Rows need both Categorie and Tip, and others are dropped. The local
                        // named date is reused here to hold the Tip text.
                        if (!TextUtils.isEmpty(category1)) {
                            date = readString(poi, "Tip");
                            if (!TextUtils.isEmpty(date)) {
                                // Example: type map, Categorie fuel and Tip 3 give the icon path
                                // poi/map/fuel/3.png.
                                icon = "poi/" + type + "/" + category1 + "/" + date + ".png";
                                item.setIcon(icon);
                                item.setName(readString(poi, "Denumire"));
                                item.setScope(readString(poi, "Descriere"));
                                item.setCategory(readString(poi, "Contact"));
                                item.setLatitude(readDouble(poi, "Lat"));
                                item.setLongitude(readDouble(poi, "Lon"));
                                // Keyed by getId, so a later row with the same ID replaces an
                                // earlier one in the map.
                                results.put(item.getId(), item);
                            }
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return results;
    }

    /**
     * Wraps a named argument as text. Any value goes through String.valueOf, so 12 becomes 12 and
     * 44.5 becomes 44.5, while null becomes EMPTY rather than the text null. Every service call in
     * this class builds its untyped arguments here.
     */
    public PropertyInfo buildProperty(String name, Object value) {
        PropertyInfo item = new PropertyInfo();
        item.setName(name);
        if (value != null) {
            item.setValue(String.valueOf(value));
        } else {
            item.setValue(EMPTY);
        }

        return item;
    }

    /**
     * Shortcut used by the login methods: no arguments, no date marshal, and the raw body is
     * returned.
     */
    public SoapObject callService(String url, Element header) {
        return callServiceRaw(url, header, null, false);
    }

    /**
     * Shortcut for dataset replies without dates. It returns the table from callServiceObject
     * rather than the raw body.
     */
    public SoapObject callServiceWithInfos(String url, Element header, PropertyInfo[] infos) {
        return callServiceObject(url, header, infos, false);
    }

    /**
     * Common send path. A null header means the header builder rejected its input, so this returns
     * null without touching the network or the offline flag. Otherwise it creates the request
     * object for operation url, adds the arguments in array order, wraps them in an envelope and
     * sends it.
     */
    public SoapObject callServiceRaw(String url, Element header, PropertyInfo[] infos, boolean includeDates) {
        if (header == null) {
            return null;
        }
        SoapObject route = newSoapObject(url);
        // The loop condition also guards a null infos array, so operations without arguments pass
        // null.
        for (int i = 0; ((infos != null) && (i < infos.length)); i++) {
            route.addProperty(infos[i]);
        }
        SoapSerializationEnvelope envelope = buildEnvelope(route, header);
        // Date-typed properties from buildTypedProperty are serialized through this marshal.
        // Callers that add such properties pass true.
        if (includeDates) {
            DateTimeMarshal helper = new DateTimeMarshal();
            helper.register(envelope);
        }

        return this.sendEnvelope(envelope, url);
    }

    /**
     * Performs the HTTP exchange and returns the SOAP body, or null. With an empty protocol it
     * records the select-dispatcher message and returns without a request. A completed exchange
     * clears offline. Connection refusals, timeouts and unknown hosts set offline and play the
     * timeout sound, and any other exception does the same and is also printed.
     */
    public SoapObject sendEnvelope(SoapSerializationEnvelope envelope, String url) {
        SoapObject output = null;
        // SOAPAction is the dispatcher namespace, a slash, then the operation name. For example,
        // namespace N and operation StergePOI give N/StergePOI.
        String soapAction = MainActivity.appSettings.defaultDispatcher + '/' + url;
        try {
            if (TextUtils.isEmpty(this.protocol)) {
                this.setError("Selecta\u021bi dispeceratul taxi din\nora\u0219ul dumneavoastr\u0103 (fereastra TELEFOANE)");
                output = null;
            } else {
                List headers = new ArrayList();
                // Asks the server for a gzip-encoded reply through an Accept-Encoding header
                // passed with every call.
                headers.add(new HeaderProperty("Accept-Encoding", "gzip"));
                if (this.protocol.equals("https")) {
                    // HTTPS takes host, port and path separately with a 24000 ms timeout, while
                    // plain HTTP takes the single endpoint URL with the same timeout.
                    HttpsTransportSE transport = new KeepAliveHttpsTransportSE(this.host, this.port, this.path, 24000);
                    // ksoap2 debug mode keeps request and response dumps. It is on when no
                    // environment name is set or for one named test environment.
                    if (TextUtils.isEmpty(this.environment) || "RO_AG_PITESTI_TEST".equals(this.environment)) {
                        transport.debug = true;
                    }
                    transport.call(soapAction, envelope, headers);
                } else {
                    HttpTransportSE transport = new HttpTransportSE(this.endpoint, 24000);
                    if (TextUtils.isEmpty(this.environment) || "RO_AG_PITESTI_TEST".equals(this.environment)) {
                        transport.debug = true;
                    }
                    transport.call(soapAction, envelope, headers);
                }
                // bodyIn is cast to SoapObject; every caller then reads its property 0 or iterates
                // its children.
                output = (SoapObject) envelope.bodyIn;
                this.offline = false;
            }
        } catch (ConnectException | SocketTimeoutException | UnknownHostException ex) {
            this.offline = true;
            this.playTimeoutSound();
        } catch (Exception ex) {
            this.offline = true;
            this.playTimeoutSound();
            System.out.println(ex.toString());
        }
        return output;
    }

    /**
     * Loads one driver's profile into a new LocalDatabase, with the photo only when withImage is
     * 1. Rows without a parsable birth date are skipped. Returns null for an empty token or a
     * failed call.
     */
    public LocalDatabase fetchDriver(String token, int driverId, short withImage) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("sofer", driverId), this.buildProperty("imagine", withImage)};
            JsonArray collection = this.callServiceList("ReturneazaSofer", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1);
            if (collection != null) {
                result = new LocalDatabase();
                UserProfile driver = new UserProfile(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        driver.ratingCount = readInteger(item, "ID");
                        driver.firstName = readString(item, "NumePrenume");
                        driver.lastName = readString(item, "Pseudonim");
                        driver.phone = readString(item, "Telefon");
                        driver.email = readString(item, "Limbi");
                        String date = readString(item, "DataNastere");
                        // Date texts without a plus sign get +0800 inserted before the closing )/.
                        // For example /Date(1000)/ becomes /Date(1000+0800)/ before parseJsonDate
                        // reads it. Texts that already carry a + are left as they are.
                        if ((date != null) && (date.indexOf("+") < 0)) {
                            date = date.replace(")/", "+0800)/");
                        }

                        Date birth = DateUtils.parseJsonDate(date);
                        if (birth != null) {
                            driver.birthDate = birth;
                            // address and city hold display strings in d.M.yyyy form with no
                            // leading zeros, the same text saveDriver later sends back as
                            // dataNastere and dataDispecerat.
                            driver.address = DateFormat.format("d.M.yyyy", birth).toString();
                            date = readString(item, "DataDispecerat");
                            if ((date != null) && (date.indexOf("+") < 0)) {
                                date = date.replace(")/", "+0800)/");
                            }
                            Date hired = DateUtils.parseJsonDate(date);
                            if (hired != null) {
                                driver.hireDate = hired;
                                driver.city = DateFormat.format("d.M.yyyy", hired).toString();
                            } else {
                                // With no parsable dispatcher date, city ends up as the empty
                                // string and hireDate is left as the profile held it.
                                driver.city = null;
                                driver.city = "";
                            }
                            driver.country = readString(item, "Experienta");
                            driver.licence = readString(item, "NotePersonale");
                            // With withImage other than 1, photo and company are not touched.
                            if (withImage == 1) {
                                String bytes = readString(item, "Imagine");
                                if (TextUtils.isEmpty(bytes)) {
                                    driver.photo = null;
                                    driver.company = null;
                                } else {
                                    byte[] decoded = Base64.decode(bytes, Base64.NO_WRAP);
                                    // The photo arrives as one-line Base64. BitmapFactory returns
                                    // null for bytes it cannot decode, which leaves photo null
                                    // while company is still set.
                                    driver.photo = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                                    driver.company = readString(item, "TipImagine");
                                }
                            }

                            // A missing Rating or Validat becomes 0 rather than null.
                            driver.balance = readFloat(item, "Rating");
                            if (driver.balance == null) {
                                driver.balance = 0.0F;
                            }
                            driver.rank = readShort(item, "Validat");
                            if (driver.rank == null) {
                                driver.rank = (short) 0;
                            }
                            result.restoreDriver(driver);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return result;
    }

    /**
     * Sends the supervisor's position and reads station state from the first array element.
     * Returns null for an empty token, a failed call, or a first row whose Cod is missing or not
     * positive; an empty array gives an empty LocalDatabase.
     */
    public LocalDatabase fetchNewCallsJson(String token, Double lat, Double lon) {
        LocalDatabase result;
        if (TextUtils.isEmpty(token)) {
            result = null;
        } else {
            // A null coordinate is sent as -1000.0, a value outside every real latitude and
            // longitude range.
            double latValue = lat == null ? -1000.0 : lat;
            double lonValue = lon == null ? -1000.0 : lon;
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("Lat", latValue), this.buildProperty("Lon", lonValue) };
            JsonArray collection = this.callServiceParsed("InsereazaLocatieUtilizatorJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            if (collection == null) {
                this.setError("Eroare de conectare");
                result = null;
            } else {
                result = new LocalDatabase();
                Task item = new Task(result);

                try {
                    Iterator state = collection.iterator();
                    if (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject parent = element.asObject();
                        item.description = readString(parent, "Statie");
                        item.kind = readShort(parent, "Stationeaza");
                        Short status = readShort(parent, "Cod");
                        // The Task is filled before the check, but only a positive Cod stores it;
                        // otherwise the whole result is dropped to null.
                        if (status == null || status <= 0) {
                            result = null;
                        } else {
                            result.restoreRate(item);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return result;
    }

    /**
     * Reads the client's current order into result.session. The client role sends no arguments,
     * while supervizor passes the configured phone as telefon. Every dated row overwrites the
     * session fields, so the last one wins. Other roles return null.
     */
    public LocalDatabase fetchClientOrder(String token, String role) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = null;
            if (role.equals("client")) {
                collection = this.callServiceList("ReturneazaComandaClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), null);
            } else if (role.equals("supervizor")) {
                collection = this.callServiceParsed("ReturneazaComandaClientAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), new PropertyInfo[] {this.buildProperty("telefon", MainActivity.appSettings.phone)}, false);
            }

            if (collection != null) {
                result = new LocalDatabase();

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        result.session.number = readInteger(item, "ID");
                        Date date = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (date != null) {
                            result.session.date = date;
                            // Preluata of exactly 1 marks the session active; any other value
                            // leaves it inactive.
                            result.session.active = readInteger(item, "Preluata").intValue() == 1;
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Fetches unread messages of a group or correspondent for the current role. groupID must be
     * zero or more. The parameter named message is sent as tipCorespondent, not as message text.
     */
    public LocalDatabase fetchUnreadMessages(String token, String role, int groupID, String user, String message) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token) && (groupID >= 0)) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("grup", groupID), this.buildProperty("corespondent", user), this.buildProperty("tipCorespondent", message)};
            JsonArray collection = null;
            if (role.equals("driver")) {
                collection = this.callServiceParsed("ReturneazaMesajeNecititeAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            } else if (role.equals("client")) {
                collection = this.callServiceParsed("ReturneazaMesajeNecititeAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, false);
            } else if (role.equals("supervizor")) {
                collection = this.callServiceParsed("ReturneazaMesajeNecititeAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            }

            if (collection == null) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                result = new LocalDatabase();
                ChatMessage chat = new ChatMessage(result);
                try {
                    Iterator msg = collection.iterator();

                    while (msg.hasNext()) {
                        JsonValue state = (JsonValue) msg.next();
                        Thread.yield();
                        JsonObject item = state.asObject();
                        chat.messageId = readInteger(item, "ID");
                        chat.sentAt = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        // Messages without a parsable DataOra are skipped, and the rest are
                        // formatted and restored through restoreLog.
                        if (chat.sentAt != null) {
                            chat.sentAtText = DateFormat.format(
                                    "dd MMM yyyy kk:mm:ss", chat.sentAt).toString();
                            chat.text = readString(item, "Mesaj");
                            chat.sender = readString(item, "Expeditor");
                            chat.senderType = readString(item, "TipExpeditor");
                            chat.recipient = readString(item, "Destinatar");
                            chat.recipientType = readString(item, "TipDestinatar");
                            chat.groupId = readInteger(item, "Grup");
                            result.restoreLog(chat);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Supervizor lookup of stored positions for an address, returned as Vehicle rows with status 2
     * and a label built from the query.
     */
    public LocalDatabase fetchAddressLocations(String token, String street, Short number, String entrance) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("strada", street), this.buildProperty("numar", number), this.buildProperty("detalii", entrance)};
            JsonArray collection = this.callServiceParsed("ReturneazaLocatiiAdresaJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            if (collection != null) {
                result = new LocalDatabase();
                Vehicle vehicle = new Vehicle(result);

                try {
                    Iterator msg = collection.iterator();

                    while (msg.hasNext()) {
                        JsonValue state = (JsonValue) msg.next();
                        Thread.yield();
                        JsonObject item = state.asObject();
                        vehicle.status = 2;
                        vehicle.vehicleId = readInteger(item, "ID");
                        vehicle.capacity = readInteger(item, "Indicativ");
                        Date date = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (date != null) {
                            vehicle.model = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            vehicle.latitude = readDouble(item, "Lat");
                            vehicle.longitude = readDouble(item, "Long");
                            vehicle.plate = readString(item, "Utilizator");
                            // The label reuses the query arguments. For example Main, 12 and B
                            // give Main / 12, B, and Main / 12 when entrance is empty; a null
                            // number prints as null.
                            if (!TextUtils.isEmpty(entrance)) {
                                vehicle.driverName = String.format("%s / %d, %s", street, number, entrance);
                            } else {
                                vehicle.driverName = String.format("%s / %d", street, number);
                            }

                            result.restoreJob(vehicle);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Dataset version of the new-clients report for a date range; start must not be after stop.
     * Each table row gives a Telefon and a count in Numar, stored as a Zone.
     */
    public LocalDatabase fetchNewClients(String token, Date start, Date stop, int top) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token) && (start != null) && (stop != null) && (!start.after(stop))) {
            // The range bounds are typed dates, which is why this call passes true to register the
            // date marshal.
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildTypedProperty("dataStart", start), this.buildTypedProperty("dataStop", stop), this.buildProperty("top", top)};
            scope = this.callServiceObject("ReturneazaClientiNoi", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, true);
            if (scope != null) {
                output = new LocalDatabase();
                Zone zone = new Zone(output);

                try {
                    // Rows are the children of the table returned by callServiceObject, read by
                    // index and cast to SoapObject.
                    int max = scope.getPropertyCount();

                    for (int i = 0; i < max; ++i) {
                        Thread.yield();
                        SoapObject response = (SoapObject) scope.getProperty(i);
                        zone.name = readSoapString(response, "Telefon");
                        zone.maxCount = readSoapInteger(response, "Numar");
                        output.restoreSuspension(zone);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return output;
    }

    /**
     * Supervizor search of calls in a range with a text filter, using typed dates. Both bounds are
     * required. Each dated row becomes an AddressEntry, including the daily index IndexZi in
     * capacity.
     */
    public LocalDatabase fetchFilteredCalls(String token, Date from, Date to, String filter) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token) && (from != null) && (to != null)) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildTypedProperty("dataStart", from), this.buildTypedProperty("dataStop", to), this.buildProperty("filtru", filter)};
            JsonArray collection = this.callServiceParsed("ReturneazaApeluriFiltrate", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, true);
            if (collection != null) {
                result = new LocalDatabase();
                AddressEntry info = new AddressEntry(result);

                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.sequence = readInteger(item, "ID");
                        info.capacity = readInteger(item, "IndexZi");
                        Date date = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (date != null) {
                            info.code = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.label = readString(item, "Linie");
                            info.phone = readString(item, "Telefon");
                            info.origin = readString(item, "Strada");
                            info.zone = readInteger(item, "Numar");
                            info.note = readString(item, "Detalii");
                            info.count = readInteger(item, "Indicativ");
                            info.status = readString(item, "Stare");
                            result.restoreBooking(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Reads the status of one order into a Shift: Stare, Indicativ, Timp and Preluare of the first
     * row. Non-driver roles use the client operation with the configured phone. An empty array
     * returns a Shift with those fields unset.
     */
    public Shift fetchOrderStatus(String token, String role, int order) {
        Shift result = null;
        if (!TextUtils.isEmpty(token) && order >= 0) {
            JsonArray collection;
            if (role.equals("driver")) {
                collection = this.callServiceParsed("ReturneazaStatusComandaAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), new PropertyInfo[] {this.buildProperty("id", order)}, false);
            } else {
                collection = this.callServiceParsed("ReturneazaStatusComandaAsClient", this.buildConnectionHeader(token), new PropertyInfo[] {this.buildProperty("id", order), this.buildProperty("telefon", MainActivity.appSettings.phone)}, false);
            }

            if (collection != null) {
                result = new Shift(new LocalDatabase());
                try {
                    Iterator state = collection.iterator();
                    if (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        result.name = readString(item, "Stare");
                        result.index = readInteger(item, "Indicativ");
                        result.flags = readShort(item, "Timp");
                        result.order = readShort(item, "Preluare");
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Points this client at a dispatcher. It loads the timeout sound once per process, blanks all
     * connection fields, then copies them from config when one is given. A null config leaves the
     * fields empty, so later sends record the select-dispatcher message until a config is applied.
     */
    public void applyConfig(Context context, Dispatcher config) {
        try {
            // The descriptor is static, so the asset is opened only until one call succeeds; a
            // failure leaves it null and the next call tries again.
            if (timeoutSound == null) {
                timeoutSound = context.getAssets().openFd("audio/Timeout.mp3");
            }
        } catch (IOException ex) {
            timeoutSound = null;
        }

        this.resetFields();
        if (config != null) {
            // A new dispatcher makes the cached token unusable, so the next token method logs in
            // again. With a null config the old token stays.
            this.sessionToken = "";
            this.host = config.server;
            this.port = config.port;
            this.path = config.connectionPath;
            this.endpoint = config.connectionUrl;
            this.protocol = config.connectionType;
            this.username = config.country;
            this.tenant = config.city;
            this.environment = config.name;
        }
    }

    /**
     * Records an error. hasError is always set, but the text is kept only when none is stored, so
     * the first message since clearSession wins: setError(A) followed by setError(B) leaves A.
     */
    public void setError(String error) {
        this.hasError = true;
        if (TextUtils.isEmpty(this.lastError)) {
            this.lastError = error;
        }
    }

    public boolean isOffline() {
        return this.offline;
    }

    /**
     * JSON shortcut without the date marshal.
     */
    public JsonArray callServiceList(String url, Element header, PropertyInfo[] infos) {
        return this.callServiceParsed(url, header, infos, false);
    }

    /**
     * Asks whether a driver is a favourite. The argument named phone is the token for the plain
     * header, and the one named token is sent as telefon. indicativ must be positive. Returns the
     * integer reply, or null.
     */
    public Integer fetchFavoriteDriverStatus(String phone, String token, int indicativ) {
        SoapObject scope;
        Integer output = null;
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(token) && indicativ > 0) {
            PropertyInfo[] args = new PropertyInfo[] {this.buildProperty("telefon", token), this.buildProperty("sofer", indicativ)};
            scope = this.callServiceRaw("RetureazaSoferFavoritStatus", this.buildConnectionHeader(phone), args, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
                return output;
            }

            try {
                SoapObject response = (SoapObject) scope.getProperty(0);
                if ((response != null) && (response.getPropertyCount() > 0)) {
                    String success = response.getAttribute("succes").toString();
                    SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                    if (!success.equals("false")) {
                        output = Integer.parseInt(item.toString());
                    } else {
                        this.setError(item.toString());
                    }
                }
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }
        return output;
    }

    /**
     * Parses a dataset field as an int. A missing field or non-numeric text such as 3.5 gives
     * null.
     */
    Integer readSoapInteger(SoapObject group, String key) {
        Integer output = null;
        if (group != null) {
            try {
                output = Integer.parseInt(group.getPropertySafely(key).toString());
            } catch (Exception ignored) {
            }
        }

        return output;
    }

    /**
     * Same checks and reply handling as addIndicativRating, split into two branches, but it sends
     * to InsereazaRatingSofer, with sofer going as indicativ.
     */
    public String rateDriver(String token, int sofer, int apel, String phone, double rate, String message) {
        SoapObject scope;
        String result = null;
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(message) || (sofer <= 0)) {
            result = null;
        } else if ((rate < 0.0) || (rate > 5.0)) {
            result = null;
        } else {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("indicativ", sofer), this.buildProperty("apel", apel), this.buildProperty("telefon", phone), this.buildProperty("rating", rate), this.buildProperty("motiv", message)};
            scope = this.callServiceRaw("InsereazaRatingSofer", this.buildConnectionHeader(token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            result = item.toString();
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return result;
    }

    /**
     * Marks an indicativ as favourite. approval must be -1, 0 or 1 and indicative positive. As in
     * fetchFavoriteDriverStatus, phone is the header token and token travels as telefon.
     */
    public String addIndicativFavorite(String phone, String token, int indicative, short approval) {
        SoapObject scope;
        String result = null;
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(token)) {
            result = null;
        } else if (indicative > 0 && (approval == -1 || approval == 0 || approval == 1)) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("telefon", token), this.buildProperty("indicativ", indicative), this.buildProperty("favorit", approval)};
            scope = this.callServiceRaw("InsereazaIndicativFavorit", this.buildConnectionHeader(phone), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            result = item.toString();
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Builds an argument that keeps its raw value and declares DateTimeMarshal.dateClass as its
     * type, so the envelope serializes it through that marshal instead of as text.
     */
    public PropertyInfo buildTypedProperty(String name, Object date) {
        PropertyInfo item = new PropertyInfo();
        item.setName(name);
        item.setType(DateTimeMarshal.dateClass);
        item.setValue(date);
        return item;
    }

    /**
     * Sends a request whose reply is a dataset: body property 0 is the result object, its first
     * child is the dataset, the dataset's diffgram holds the table as its first child, and that
     * table is returned. A false succes records the Raspuns text. Any cast or lookup failure is
     * printed and gives null.
     */
    public SoapObject callServiceObject(String service, Element header, PropertyInfo[] args, boolean includeDates) {
        SoapObject output = null;
        Thread.yield();
        if (header == null) {
            output = null;
        } else {
            SoapObject scope = this.callServiceRaw(service, header, args, includeDates);
            if ((scope != null) && (scope.getPropertyCount() != 0)) {
                // Any non-empty body, even one reporting failure, refreshes sessionTime and so
                // extends the 60-second token reuse.
                synchronized (this.sessionTime) {
                    this.sessionTime = new Date(System.currentTimeMillis());
                }

                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        if (success.equals("false")) {
                            SoapPrimitive answer = (SoapPrimitive) response.getPrimitiveProperty("Raspuns");
                            this.setError(answer.getValue().toString());
                        } else {
                            SoapObject dataSet = (SoapObject) response.getProperty(0);
                            SoapObject diffgram = (SoapObject) dataSet.getProperty("diffgram");
                            // An empty diffgram gives null, so dataset callers return null rather
                            // than an empty database.
                            if (diffgram != null) {
                                if (diffgram.getPropertyCount() > 0) {
                                    output = (SoapObject) diffgram.getProperty(0);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Finds the indicativ and driver assigned to an order. token only gates the call; the header
     * uses MainActivity.authToken instead. Rows with Tip Indicativ go to restoreVehicle as Driver
     * objects, rows with the other recognised Tip value go to restoreDriver as UserProfile
     * objects, and other rows are ignored.
     */
    public LocalDatabase fetchAssignedIndicative(String token, int order) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token) && order >= 0) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("id", order), this.buildProperty("telefon", MainActivity.appSettings.phone)};
            JsonArray collection = this.callServiceParsed("ReturneazaIndicativSoferComanda", this.buildConnectionHeader(MainActivity.authToken), args1, false);
            if (collection == null) {
                // On failure, the first recorded error, if any, is printed; nothing new is
                // recorded here.
                if (this.hasError()) {
                    System.out.println(this.getLastError());
                }
            } else {
                result = new LocalDatabase();
                UserProfile user = new UserProfile(result);
                Driver info = new Driver(result);

                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        String type = readString(item, "Tip");
                        if (type.equals("Indicativ")) {
                            info.count = readInteger(item, "ID");
                            info.name = readString(item, "Descriere");
                            info.phone = readString(item, "Detalii");
                            info.code = readString(item, "Numar");
                            info.notes = readString(item, "Observatii");
                            info.rating = readFloat(item, "Rating");
                            result.restoreVehicle(info);
                        } else if (type.equals("\u0218ofer")) {
                            user.ratingCount = readInteger(item, "ID");
                            user.lastName = readString(item, "Descriere");
                            user.phone = readString(item, "Detalii");
                            user.licence = readString(item, "Numar");
                            user.country = readString(item, "Observatii");
                            user.balance = readFloat(item, "Rating");
                            result.restoreDriver(user);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return result;
    }

    /**
     * Client counterpart of fetchNewCallsJson, with the same -1000.0 substitution for missing
     * coordinates and the same Cod rule, but through the client header and the client location
     * operation.
     */
    public LocalDatabase fetchInsertClientLocation(String token, Double lat, Double lon) {
        LocalDatabase result;
        if (TextUtils.isEmpty(token)) {
            result = null;
        } else {
            double latValue = lat == null ? -1000.0 : lat;
            double lonValue = lon == null ? -1000.0 : lon;
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("Lat", latValue), this.buildProperty("Lon", lonValue) };
            JsonArray collection = this.callServiceParsed("InsereazaLocatieClientJSON", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, false);
            if (collection == null) {
                this.setError("Eroare de conectare");
                result = null;
            } else {
                result = new LocalDatabase();
                Task item = new Task(result);

                try {
                    Iterator state = collection.iterator();
                    if (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject parent = element.asObject();
                        item.description = readString(parent, "Statie");
                        item.kind = readShort(parent, "Stationeaza");
                        Short status = readShort(parent, "Cod");
                        if (status == null || status <= 0) {
                            result = null;
                        } else {
                            result.restoreRate(item);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Dataset version of a client's history for the supervisor, one AddressEntry per dated row.
     * Fields come through readSoapString, so dates are read with DateUtils.parseDate rather than
     * the JSON date parser.
     */
    public LocalDatabase fetchClientHistory(String token, String phone) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
            scope = this.callServiceWithInfos("ReturneazaIstoricClient", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), new PropertyInfo[] {this.buildProperty("telefon", phone)});
            if (scope != null) {
                output = new LocalDatabase();
                AddressEntry info = new AddressEntry(output);

                try {
                    int max = scope.getPropertyCount();
                    for (int i = 0; i < max; ++i) {
                        Thread.yield();
                        SoapObject response = (SoapObject) scope.getProperty(i);
                        info.capacity = this.readSoapInteger(response, "IndexZi");
                        Date date = DateUtils.parseDate(this.readSoapString(response, "DataOra"));
                        if (date != null) {
                            info.code = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.label = this.readSoapString(response, "Linie");
                            info.phone = this.readSoapString(response, "Telefon");
                            info.origin = this.readSoapString(response, "Strada");
                            info.zone = this.readSoapInteger(response, "Numar");
                            info.note = this.readSoapString(response, "Detalii");
                            info.count = this.readSoapInteger(response, "Indicativ");
                            info.status = this.readSoapString(response, "Stare");
                            output.restoreBooking(info);
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * JSON counterpart of fetchNewClients, with the same range rule and Zone mapping.
     */
    public LocalDatabase fetchNewClientsListJson(String token, Date from, Date to, int top) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token) && (from != null) && (to != null) && (!from.after(to))) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildTypedProperty("dataStart", from), this.buildTypedProperty("dataStop", to), this.buildProperty("top", top)};
            JsonArray collection = this.callServiceParsed("ReturneazaClientiNoiJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, true);
            if (collection != null) {
                result = new LocalDatabase();
                Zone zone = new Zone(result);

                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        zone.name = readString(item, "Telefon");
                        zone.maxCount = readInteger(item, "Numar");
                        result.restoreSuspension(zone);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Resets error state only; the cached token and sessionTime stay. lastError becomes empty,
     * which lets the next setError store its text.
     */
    public void clearSession() {
        this.hasError = false;
        this.lastError = "";
    }

    /**
     * Sends a request whose reply carries JSON: the result object's Raspuns field holds the text,
     * which is parsed with minimal-json and returned as an array. Returns null for a null header,
     * an empty body, a false succes (with Raspuns recorded as the error) or any parse failure.
     */
    public JsonArray callServiceParsed(String url, Element header, PropertyInfo[] args, boolean includeDates) {
        JsonArray items;
        Thread.yield();
        if (header == null) {
            items = null;
        } else {
            SoapObject scope = this.callServiceRaw(url, header, args, includeDates);
            if ((scope != null) && (scope.getPropertyCount() != 0)) {
                // As in callServiceObject, a non-empty body refreshes sessionTime before the reply
                // is checked.
                synchronized (this.sessionTime) {
                    this.sessionTime = new Date(System.currentTimeMillis());
                }

                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String resp = response.getAttribute("succes").toString();
                        String raw = response.getPropertyAsString("Raspuns");
                        if (!resp.equals("false")) {
                            // asArray throws when the top level is an object or a single value;
                            // the catch turns that into null.
                            return Json.parse(raw).asArray();
                        }

                        // On a false succes, the Raspuns text is recorded as the error and null is
                        // returned.
                        this.setError(raw);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
                items = null;
            } else {
                items = null;
            }
        }
        return items;
    }

    /**
     * Supervizor operation that removes a point of interest by id. Only the token is checked, so 0
     * or negative ids are still sent.
     */
    public Integer deletePoi(String token, int poi) {
        SoapObject scope;
        Integer output = null;
        if (TextUtils.isEmpty(token)) {
            output = null;
        } else {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("poi", poi)};
            scope = this.callServiceRaw("StergePOI", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return output;
    }

    /**
     * Same as fetchFavoriteDriverStatus for indicatives, but here token is the header token and
     * phone is sent as telefon.
     */
    public Integer fetchFavoriteIndicativStatus(String token, String phone, int indicativ) {
        Integer output = null;
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone) && indicativ > 0) {
            PropertyInfo[] args = new PropertyInfo[] {this.buildProperty("telefon", phone), this.buildProperty("indicativ", indicativ)};
            SoapObject scope = this.callServiceRaw("RetureazaIndicativFavoritStatus", this.buildConnectionHeader(token), args, false);
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Parses a dataset field as a short. Text outside -32768..32767, such as 40000, throws and
     * gives null instead of wrapping as readShort does.
     */
    Short readSoapShort(SoapObject group, String key) {
        Short output = null;
        if (group != null) {
            try {
                output = Short.parseShort(group.getPropertySafely(key).toString());
            } catch (Exception ignored) {
            }
        }

        return output;
    }

    /**
     * Driver counterpart of addIndicativFavorite, with the same argument swap and approval range;
     * driver must be positive.
     */
    public String addDriverFavorite(String phone, String token, int driver, short approval) {
        SoapObject scope;
        String result = null;
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(token)) {
            if ((driver > 0) && (approval == -1 || approval == 0 || approval == 1)) {
                PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("telefon", token), this.buildProperty("sofer", driver), this.buildProperty("favorit", approval)};
                scope = this.callServiceRaw("InsereazaSoferFavorit", this.buildConnectionHeader(phone), args1, false);
                if ((scope == null) || (scope.getPropertyCount() == 0)) {
                    this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
                } else {
                    try {
                        SoapObject response = (SoapObject) scope.getProperty(0);
                        if ((response != null) && (response.getPropertyCount() > 0)) {
                            String success = response.getAttribute("succes").toString();
                            SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                            if (!success.equals("false")) {
                                result = item.toString();
                            } else {
                                this.setError(item.toString());
                            }
                        }
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                    }
                }
            } else {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Request object named after the operation in the configured dispatcher namespace;
     * sendEnvelope builds the SOAPAction from the same two values.
     */
    public SoapObject newSoapObject(String url) {
        return new SoapObject(MainActivity.appSettings.defaultDispatcher, url);
    }

    /**
     * Sends the indicativ's position and driverId and reads station state from the first row.
     * Unlike the client and supervizor variants, any non-null Cod stores the Task, even 0 or
     * negative, and Liber, AsignareLocatiiStatie and IndicativeStatie are also read. A missing Cod
     * leaves an empty database.
     */
    public LocalDatabase insertIndicativLocation(String token, Double lat, Double lon) {
        LocalDatabase result;
        if (TextUtils.isEmpty(token)) {
            result = null;
        } else {
            // Missing coordinates become -1000.0, as in the other location senders.
            double latValue = lat == null ? -1000.0 : lat;
            double lonValue = lon == null ? -1000.0 : lon;
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("Lat", latValue), this.buildProperty("Lon", lonValue), this.buildProperty("sofer", MainActivity.appSettings.driverId) };
            JsonArray collection = this.callServiceParsed("InsereazaLocatieIndicativJSON", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            if (collection == null) {
                this.setError("Eroare de conectare");
                result = null;
            } else {
                result = new LocalDatabase();
                Task task = new Task(result);
                try {
                    Iterator state = collection.iterator();
                    if (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        task.description = readString(item, "Statie");
                        task.kind = readShort(item, "Stationeaza");
                        task.level = readShort(item, "Liber");
                        task.total = readInteger(item, "Cod");
                        if (task.total != null) {
                            task.mode = readShort(item, "AsignareLocatiiStatie");
                            task.note = readString(item, "IndicativeStatie");
                            result.restoreRate(task);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return result;
    }

    /**
     * JSON counterpart of fetchClientHistory with the same fields; dates go through parseJsonDate.
     */
    public LocalDatabase fetchClientHistoryJson(String token, String phone) {
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
            PropertyInfo[] args = new PropertyInfo[] {this.buildProperty("telefon", phone)};
            JsonArray collection = this.callServiceList("ReturneazaIstoricClientJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args);
            if (collection != null) {
                output = new LocalDatabase();
                AddressEntry info = new AddressEntry(output);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.capacity = readInteger(item, "IndexZi");
                        Date date = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (date != null) {
                            info.code = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.label = readString(item, "Linie");
                            info.phone = readString(item, "Telefon");
                            info.origin = readString(item, "Strada");
                            info.zone = readInteger(item, "Numar");
                            info.note = readString(item, "Detalii");
                            info.count = readInteger(item, "Indicativ");
                            info.status = readString(item, "Stare");
                            output.restoreBooking(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return output;
    }

    /**
     * Dataset report of lost clients for a range. The argument named phone is the supervisor
     * token. Before and After go to minCount and maxCount of each Zone.
     */
    public LocalDatabase fetchLostClients(String phone, Date start, Date stop, int max) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(phone) && (start != null) && (stop != null) && (!start.after(stop))) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildTypedProperty("dataStart", start), this.buildTypedProperty("dataStop", stop), this.buildProperty("top", max)};
            scope = this.callServiceObject("ReturneazaClientiPierduti", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, phone), args1, true);
            if (scope != null) {
                output = new LocalDatabase();
                Zone zone = new Zone(output);

                try {
                    int msg = scope.getPropertyCount();
                    for (int i = 0; i < msg; ++i) {
                        Thread.yield();
                        SoapObject state = (SoapObject) scope.getProperty(i);
                        zone.name = readSoapString(state, "Telefon");
                        zone.minCount = readSoapInteger(state, "Before");
                        zone.maxCount = readSoapInteger(state, "After");
                        output.restoreSuspension(zone);
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * True if any setError ran since the last clearSession, even when later calls succeeded.
     */
    public boolean hasError() {
        return this.hasError;
    }

    /**
     * Float variant of the dataset readers; unparsable text gives null.
     */
    Float readSoapFloat(SoapObject group, String key) {
        Float output = null;
        if (group != null) {
            try {
                output = Float.parseFloat(group.getPropertySafely(key).toString());
            } catch (Exception ignored) {
            }
        }
        return output;
    }

    String getLastError() {
        return this.lastError;
    }

    /**
     * Dataset form of the client's own call history. Nume goes to extra and Sofer to total, and
     * rows without a parsable DataOra are skipped.
     */
    public LocalDatabase fetchCallHistory(String token) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            scope = this.callServiceWithInfos("ReturneazaIstoricApeluri", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), null);
            if (scope != null) {
                output = new LocalDatabase();
                AddressEntry info = new AddressEntry(output);

                try {
                    int max = scope.getPropertyCount();
                    for (int i = 0; i < max; ++i) {
                        Thread.yield();
                        SoapObject state = (SoapObject) scope.getProperty(i);
                        info.sequence = this.readSoapInteger(state, "ID");
                        info.capacity = this.readSoapInteger(state, "IndexZi");
                        Date date = DateUtils.parseDate(this.readSoapString(state, "DataOra"));
                        if (date != null) {
                            info.code = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.phone = this.readSoapString(state, "Telefon");
                            info.origin = this.readSoapString(state, "Strada");
                            info.zone = this.readSoapInteger(state, "Numar");
                            info.note = this.readSoapString(state, "Detalii");
                            info.extra = this.readSoapString(state, "Nume");
                            info.count = this.readSoapInteger(state, "Indicativ");
                            info.status = this.readSoapString(state, "Stare");
                            info.total = this.readSoapInteger(state, "Sofer");
                            output.restoreBooking(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return output;
    }

    /**
     * Lists the client's favourite drivers with photos, in the same shape as fetchDriver plus
     * Indicativ in score, Sofer in tripCount, the favourite flag in active and Motiv in bio. Rows
     * without a parsable birth date are skipped, and the date marshal is registered for this call.
     */
    public LocalDatabase fetchFavoriteDrivers(String token, String phone) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceParsed("ReturneazaSoferiFavoriti", this.buildConnectionHeader(token), new PropertyInfo[] {this.buildProperty("telefon", phone)}, true);
            if (collection != null) {
                result = new LocalDatabase();
                UserProfile info = new UserProfile(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.ratingCount = readInteger(item, "ID");
                        info.tripCount = readInteger(item, "Sofer");
                        info.firstName = readString(item, "NumePrenume");
                        info.lastName = readString(item, "Pseudonim");
                        info.phone = readString(item, "Telefon");
                        info.email = readString(item, "Limbi");
                        String date = readString(item, "DataNastere");
                        // Same +0800 insertion as in fetchDriver, applied to both date fields.
                        if ((date != null) && (date.indexOf("+") < 0)) {
                            date = date.replace(")/", "+0800)/");
                        }
                        Date birth = DateUtils.parseJsonDate(date);
                        if (birth != null) {
                            info.birthDate = birth;
                            info.address = DateFormat.format("d.M.yyyy", birth).toString();
                            date = readString(item, "DataDispecerat");
                            if ((date != null) && (date.indexOf("+") < 0)) {
                                date = date.replace(")/", "+0800)/");
                            }
                            Date hired = DateUtils.parseJsonDate(date);
                            if (hired != null) {
                                info.hireDate = hired;
                                info.city = DateFormat.format("d.M.yyyy", hired).toString();
                            } else {
                                info.city = null;
                                info.city = "";
                            }
                            info.country = readString(item, "Experienta");
                            info.licence = readString(item, "NotePersonale");
                            info.score = readInteger(item, "Indicativ");
                            String bytes = readString(item, "Imagine");
                            if (TextUtils.isEmpty(bytes)) {
                                info.photo = null;
                                info.company = null;
                            } else {
                                byte[] decoded = Base64.decode(bytes, Base64.NO_WRAP);
                                info.photo = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                                info.company = readString(item, "TipImagine");
                            }
                            info.balance = readFloat(item, "Rating");
                            if (info.balance == null) {
                                info.balance = 0.0F;
                            }
                            Short favorite = readShort(item, "Favorit");
                            // A Favorit of -1 or a missing value means not a favourite; 0, 1 or
                            // any other value counts as active.
                            if (favorite == null || favorite == -1) {
                                info.active = false;
                            } else {
                                info.active = true;
                            }
                            info.bio = readString(item, "Motiv");
                            result.restoreDriver(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return result;
    }

    /**
     * Fetches a driver profile under the caller's role. The argument named token holds the role
     * name (client, driver or supervizor), and phone holds the token. Other role names return null
     * without a request.
     */
    public LocalDatabase fetchDriverInfo(String phone, String token, int indicativ) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(phone)) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("sofer", indicativ)};
            JsonArray collection = null;
            // Client requests use the plain token header, not the client header.
            if (token.equals("client")) {
                collection = this.callServiceList("ReturneazaSoferAsClient", this.buildConnectionHeader(phone), args1);
            } else if (token.equals("driver")) {
                collection = this.callServiceList("ReturneazaSoferAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), phone), args1);
            } else if (token.equals("supervizor")) {
                collection = this.callServiceList("ReturneazaSoferAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, phone), args1);
            }

            if (collection != null) {
                result = new LocalDatabase();
                UserProfile info = new UserProfile(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.ratingCount = readInteger(item, "ID");
                        info.firstName = readString(item, "NumePrenume");
                        info.lastName = readString(item, "Pseudonim");
                        info.phone = readString(item, "Telefon");
                        info.email = readString(item, "Limbi");
                        String date = readString(item, "DataNastere");
                        if ((date != null) && (date.indexOf("+") < 0)) {
                            date = date.replace(")/", "+0800)/");
                        }

                        Date birth = DateUtils.parseJsonDate(date);
                        if (birth != null) {
                            info.birthDate = birth;
                            info.address = DateFormat.format("d.M.yyyy", birth).toString();
                            date = readString(item, "DataDispecerat");
                            if ((date != null) && (date.indexOf("+") < 0)) {
                                date = date.replace(")/", "+0800)/");
                            }
                            Date hired = DateUtils.parseJsonDate(date);
                            if (hired != null) {
                                info.hireDate = hired;
                                info.city = DateFormat.format("d.M.yyyy", hired).toString();
                            } else {
                                info.city = null;
                                info.city = "";
                            }

                            info.country = readString(item, "Experienta");
                            info.licence = readString(item, "NotePersonale");
                            String bytes = readString(item, "Imagine");
                            if (TextUtils.isEmpty(bytes)) {
                                info.photo = null;
                                info.company = null;
                            } else {
                                byte[] decoded = Base64.decode(bytes, Base64.NO_WRAP);
                                info.photo = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                                info.company = readString(item, "TipImagine");
                            }

                            // Unlike fetchDriver, this always reads the photo and also reads
                            // Indicativ into score.
                            info.score = readInteger(item, "Indicativ");
                            info.balance = readFloat(item, "Rating");
                            if (info.balance == null) {
                                info.balance = 0.0F;
                            }

                            info.rank = readShort(item, "Validat");
                            if (info.rank == null) {
                                info.rank = (short) 0;
                            }

                            result.restoreDriver(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * JSON counterpart of fetchLostClients, with Before and After mapped the same way.
     */
    public LocalDatabase fetchClientsPierduti(String token, Date from, Date to, int top) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token) && (from != null) && (to != null) && (!from.after(to))) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildTypedProperty("dataStart", from), this.buildTypedProperty("dataStop", to), this.buildProperty("top", top)};
            JsonArray collection = this.callServiceParsed("ReturneazaClientiPierdutiJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, true);
            if (collection != null) {
                result = new LocalDatabase();
                Zone zone = new Zone(result);

                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        zone.name = readString(item, "Telefon");
                        zone.minCount = readInteger(item, "Before");
                        zone.maxCount = readInteger(item, "After");
                        result.restoreSuspension(zone);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Double variant of the dataset readers; unparsable text gives null.
     */
    Double readSoapDouble(SoapObject group, String key) {
        Double output = null;
        if (group != null) {
            try {
                output = Double.parseDouble(group.getPropertySafely(key).toString());
            } catch (Exception ignored) {
            }
        }

        return output;
    }

    /**
     * The argument named phone is the token for the client header; the fields match
     * fetchCallHistory plus Linie in label.
     */
    public LocalDatabase fetchCallHistoryJson(String phone) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(phone)) {
            JsonArray collection = this.callServiceList("ReturneazaIstoricApeluriJSON", this.buildConnectionClientHeader(MainActivity.appSettings.phone, phone), null);
            if (collection != null) {
                result = new LocalDatabase();
                AddressEntry info = new AddressEntry(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.sequence = readInteger(item, "ID");
                        info.capacity = readInteger(item, "IndexZi");
                        Date date = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (date != null) {
                            info.code = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.label = readString(item, "Linie");
                            info.phone = readString(item, "Telefon");
                            info.origin = readString(item, "Strada");
                            info.zone = readInteger(item, "Numar");
                            info.note = readString(item, "Detalii");
                            info.extra = readString(item, "Nume");
                            info.count = readInteger(item, "Indicativ");
                            info.status = readString(item, "Stare");
                            info.total = readInteger(item, "Sofer");
                            result.restoreBooking(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return result;
    }

    /**
     * Lists favourite indicatives as Driver objects. Marca, Model, Categorie, Numar, Culoare and
     * Dotari go to name, phone, status, code, token and notes, and Favorit sets active as in
     * fetchFavoriteDrivers. No row is skipped for a missing date.
     */
    public LocalDatabase fetchFavoriteIndicatives(String token, String phone) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceParsed("ReturneazaIndicativeFavorite", this.buildConnectionHeader(token), new PropertyInfo[] {this.buildProperty("telefon", phone)}, true);
            if (collection != null) {
                result = new LocalDatabase();
                Driver info = new Driver(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.count = readInteger(item, "ID");
                        info.priority = readInteger(item, "Indicativ");
                        info.name = readString(item, "Marca");
                        info.phone = readString(item, "Model");
                        info.status = readString(item, "Categorie");
                        info.code = readString(item, "Numar");
                        info.token = readString(item, "Culoare");
                        info.notes = readString(item, "Dotari");
                        info.rating = readFloat(item, "Rating");
                        Short favorite = readShort(item, "Favorit");
                        if (favorite == null || favorite == -1) {
                            info.active = false;
                        } else {
                            info.active = true;
                        }
                        info.email = readString(item, "Motiv");
                        result.restoreVehicle(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * History of one call, sent as idApel, returned as Booking events for the driver or supervizor
     * role. Dated rows keep the formatted time in destination and the raw time in pickupTime,
     * Indicativ in passengers and Tip in pickupAddress.
     */
    public LocalDatabase fetchIstoricApelAsIndicative(String token, String role, int order) {
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            PropertyInfo[] args = new PropertyInfo[] {this.buildProperty("idApel", order)};
            JsonArray collection = null;
            if (role.equals("driver")) {
                collection = this.callServiceList("ReturneazaIstoricApelAsIndicativJSON", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args);
            } else if (role.equals("supervizor")) {
                collection = this.callServiceList("ReturneazaIstoricApelAsSupervizorJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args);
            }

            if (collection != null) {
                output = new LocalDatabase();
                Booking info = new Booking(output);

                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        Date date = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (date != null) {
                            info.destination = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.pickupTime = date;
                            info.passengers = readInteger(item, "Indicativ");
                            info.pickupAddress = readString(item, "Tip");
                            info.note = readString(item, "Observatii");
                            output.restoreEvent(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return output;
    }

    /**
     * Blanks every connection field; an empty protocol is what stops sendEnvelope from sending.
     */
    void resetFields() {
        this.host = "";
        this.port = 0;
        this.path = "";
        this.endpoint = "";
        this.protocol = "";
        this.username = "";
        this.tenant = "";
        this.environment = "";
    }

    /**
     * Client login. It reuses the cached token while it is under 60 seconds old; otherwise it
     * authenticates with the phone, email and password from the app settings and caches the new
     * token. Returns null on failure, with the error recorded.
     */
    public String getSessionToken() {
        SoapObject scope;
        // a cached token is reused for 60 seconds after the last successful call
        synchronized (sessionToken) {
            if (!TextUtils.isEmpty(this.sessionToken)) {
                synchronized (sessionTime) {
                    Date now = new Date(System.currentTimeMillis());
                    // Seconds are truncated by integer division, so 59999 ms counts as 59 and the
                    // token is reused, while 60000 ms gives 60 and a new login. The absolute value
                    // treats a sessionTime in the future the same as one in the past.
                    long delta = Math.abs((now.getTime() - sessionTime.getTime()) / 1000L);
                    if (delta < 60L) {
                        return sessionToken;
                    }
                }
            }
        }
        // This login goes through callService, which does not refresh sessionTime, so the
        // 60-second window keeps running from the last parsed or dataset reply.
        scope = this.callService("AutentificareClient", this.buildAuthClientHeader(MainActivity.appSettings.phone, MainActivity.appSettings.email, MainActivity.appSettings.password));
        if ((scope == null) || (scope.getPropertyCount() == 0)) {
            this.setError("Eroare de conectare");
            return null;
        }

        try {
            SoapObject response = (SoapObject) scope.getProperty(0);
            if ((response != null) && (response.getPropertyCount() > 0)) {
                String success = response.getAttribute("succes").toString();
                SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                if (!success.equals("false")) {
                    synchronized (this.sessionToken) {
                        this.sessionToken = item.toString();
                    }

                    return item.toString();
                }
                this.setError(item.toString());
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return null;
    }

    /**
     * Returns the Utilizator values of a group's members as a raw ArrayList of strings, which may
     * hold null for rows without that field. Returns null for an empty token, a failed call or an
     * unknown role.
     */
    public ArrayList fetchGroupUsers(String token, String role, int groupID) {
        JsonArray collection;
        ArrayList state = null;
        if (!TextUtils.isEmpty(token)) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("grup", groupID)};
            collection = null;
            if (role.equals("driver")) {
                collection = this.callServiceParsed("ReturneazaUtilizatoriGrupAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            } else if (role.equals("client")) {
                collection = this.callServiceParsed("ReturneazaUtilizatoriGrupAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, false);
            } else if (role.equals("supervizor")) {
                collection = this.callServiceParsed("ReturneazaUtilizatoriGrupAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            }

            if (collection != null) {
                state = new ArrayList();

                try {
                    Iterator msg1 = collection.iterator();

                    while (msg1.hasNext()) {
                        JsonValue msg = (JsonValue) msg1.next();
                        Thread.yield();
                        JsonObject item = msg.asObject();
                        state.add(readString(item, "Utilizator"));
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return state;
    }

    /**
     * Client's saved addresses, with the order count Comenzi in count. No date is read, so every
     * row is stored.
     */
    public LocalDatabase fetchAddresses(String token) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceList("ReturneazaAdrese", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), null);
            if (collection != null) {
                result = new LocalDatabase();
                AddressEntry info = new AddressEntry(result);

                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue msg = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = msg.asObject();
                        info.origin = readString(item, "Strada");
                        info.zone = readInteger(item, "Numar");
                        info.note = readString(item, "Detalii");
                        info.count = readInteger(item, "Comenzi");
                        result.restoreBooking(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Dataset list of users' latest positions for the driver or supervizor role. A row is stored
     * only when both DataOra and DataServer parse; DataOraUltima is optional and leaves color null
     * when missing. A missing Panica becomes 0 in battery.
     */
    public LocalDatabase fetchDriverLocations(String token, String role) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            scope = null;
            if (role.equals("driver")) {
                scope = this.callServiceWithInfos("ReturneazaLocatiiUtilizatoriAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), null);
            } else if (role.equals("supervizor")) {
                scope = this.callServiceWithInfos("ReturneazaLocatiiUtilizatoriAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null);
            }

            if (scope != null) {
                output = new LocalDatabase();
                Vehicle info = new Vehicle(output);

                try {
                    int max = scope.getPropertyCount();

                    for (int i = 0; i < max; ++i) {
                        Thread.yield();
                        SoapObject state = (SoapObject) scope.getProperty(i);
                        // status is 0 here, 2 in fetchAddressLocations and 1 in the station
                        // location methods, which all fill the same Vehicle type.
                        info.status = 0;
                        info.plate = this.readSoapString(state, "Utilizator");
                        Date created = DateUtils.parseDate(this.readSoapString(state, "DataOra"));
                        if (created != null) {
                            info.model = DateFormat.format("dd MMM yyyy kk:mm:ss", created).toString();
                            info.lastSeen = created;
                            Date updated = DateUtils.parseDate(this.readSoapString(state, "DataOraUltima"));
                            if (updated != null) {
                                info.color = DateFormat.format("dd MMM yyyy kk:mm:ss", updated).toString();
                                info.updated = updated;
                            } else {
                                info.color = null;
                            }

                            Date live = DateUtils.parseDate(this.readSoapString(state, "DataServer"));
                            if (live != null) {
                                info.created = live;
                                info.latitude = this.readSoapDouble(state, "Lat");
                                info.longitude = this.readSoapDouble(state, "Lon");
                                info.heading = this.readSoapShort(state, "Stationeaza");
                                info.driverName = this.readSoapString(state, "Statie");
                                info.battery = this.readSoapShort(state, "Panica");
                                if (info.battery == null) {
                                    info.battery = (short) 0;
                                }

                                output.restoreJob(info);
                            }
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return output;
    }

    /**
     * Deletes all messages of a group as the current role. An unknown role sets scope to null
     * explicitly and records the data-connection message.
     */
    public Integer deleteGroupMessages(String token, String role, int groupID) {
        SoapObject scope;
        Integer output = null;
        if (TextUtils.isEmpty(token)) {
            output = null;
        } else {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("grup", groupID)};
            if (role.equals("driver")) {
                scope = this.callServiceRaw("StergeGrupMesajeAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            } else if (role.equals("client")) {
                scope = this.callServiceRaw("StergeGrupMesajeAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, false);
            } else if (role.equals("supervizor")) {
                scope = this.callServiceRaw("StergeGrupMesajeAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            } else {
                scope = null;
            }
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Indicativ login with the same 60-second cache as getSessionToken. It requires a stored
     * password and records the missing-password message without one. Unlike the other two token
     * methods, it refreshes sessionTime itself once a non-empty reply arrives, even if that reply
     * reports failure.
     */
    public String getIndicativToken() {
        SoapObject scope;
        String result = null;
        if (TextUtils.isEmpty(MainActivity.appSettings.password)) {
            this.setError("Parola de conectare nu este setat\u0103");
            result = null;
        } else {
            synchronized (this.sessionToken) {
                if (!TextUtils.isEmpty(this.sessionToken)) {
                    synchronized (this.sessionTime) {
                        Date now = new Date(System.currentTimeMillis());
                        long delta = Math.abs((now.getTime() - this.sessionTime.getTime()) / 1000L);
                        if (delta < 60L) {
                            return this.sessionToken;
                        }
                    }
                }
            }

            // The header needs a positive callSign and the password; otherwise
            // buildAuthIndicativHeader records the connection-parameters message and this call
            // returns null.
            scope = this.callService("AutentificareIndicativ", this.buildAuthIndicativHeader(MainActivity.appSettings.callSign.intValue(), MainActivity.appSettings.password));
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Eroare de conectare");
            } else {
                synchronized (this.sessionTime) {
                    Date item = new Date(System.currentTimeMillis());
                    this.sessionTime = item;
                }

                try {
                    SoapObject item1 = (SoapObject) scope.getProperty(0);
                    if ((item1 != null) && (item1.getPropertyCount() > 0)) {
                        String success = item1.getAttribute("succes").toString();
                        SoapPrimitive primitive = (SoapPrimitive) item1.getProperty(0);
                        if (!success.equals("false")) {
                            synchronized (this.sessionToken) {
                                this.sessionToken = primitive.toString();
                            }
                            result = primitive.toString();
                        } else {
                            this.setError(primitive.toString());
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return result;
    }

    /**
     * Dataset history of calls for the configured indicativ, with client phone numbers partly
     * hidden.
     */
    public LocalDatabase fetchIndicativeCallHistory(String token) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            scope = this.callServiceWithInfos("ReturneazaIstoricApeluriIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), null);
            if (scope != null) {
                output = new LocalDatabase();
                AddressEntry info = new AddressEntry(output);

                try {
                    int msg = scope.getPropertyCount();
                    for (int i = 0; i < msg; ++i) {
                        Thread.yield();
                        SoapObject state = (SoapObject) scope.getProperty(i);
                        info.sequence = this.readSoapInteger(state, "ID");
                        info.capacity = this.readSoapInteger(state, "IndexZi");
                        Date date = DateUtils.parseDate(this.readSoapString(state, "DataOra"));
                        if (date != null) {
                            info.code = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.phone = this.readSoapString(state, "Telefon");
                            info.origin = this.readSoapString(state, "Strada");
                            info.zone = this.readSoapInteger(state, "Numar");
                            info.extra = this.readSoapString(state, "Nume");
                            info.note = this.readSoapString(state, "Detalii");
                            // masks the last four digits unless the call is marked as a commission
                            if (!TextUtils.isEmpty(info.phone) && info.phone.length() >= 4) {
                                boolean commission = false;
                                // The check is case-insensitive through English upper-casing and
                                // looks at Nume first, then Detalii. For example 0700123456
                                // without the marker becomes 070012****. Numbers shorter than four
                                // characters are left as they are.
                                if (!TextUtils.isEmpty(info.extra) && info.extra.toUpperCase(Locale.ENGLISH).indexOf("COMISION") != -1) {
                                    commission = true;
                                } else if (!TextUtils.isEmpty(info.note) && info.note.toUpperCase(Locale.ENGLISH).indexOf("COMISION") != -1) {
                                    commission = true;
                                }

                                if (!commission) {
                                    info.phone = info.phone.substring(0, info.phone.length() - 4) + "****";
                                }
                            }

                            info.count = this.readSoapInteger(state, "Indicativ");
                            info.status = this.readSoapString(state, "Stare");
                            info.total = this.readSoapInteger(state, "Sofer");
                            output.restoreBooking(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return output;
    }

    /**
     * JSON counterpart of fetchDriverLocations, with the same date rules, status 0 and Panica
     * default.
     */
    public LocalDatabase fetchDriverLocationsJson(String token, String role) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = null;
            if (role.equals("driver")) {
                collection = this.callServiceList("ReturneazaLocatiiUtilizatoriAsIndicativJSON", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), null);
            } else if (role.equals("supervizor")) {
                collection = this.callServiceList("ReturneazaLocatiiUtilizatoriAsSupervizorJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null);
            }

            if (collection != null) {
                result = new LocalDatabase();
                Vehicle info = new Vehicle(result);

                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.status = 0;
                        info.plate = readString(item, "Utilizator");
                        Date created = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (created != null) {
                            info.model = DateFormat.format("dd MMM yyyy kk:mm:ss", created).toString();
                            info.lastSeen = created;
                            Date updated = DateUtils.parseJsonDate(readString(item, "DataOraUltima"));
                            if (updated != null) {
                                info.color = DateFormat.format("dd MMM yyyy kk:mm:ss", updated).toString();
                                info.updated = updated;
                            } else {
                                info.color = null;
                            }

                            Date live = DateUtils.parseJsonDate(readString(item, "DataServer"));
                            if (live != null) {
                                info.created = live;
                                info.latitude = readDouble(item, "Lat");
                                info.longitude = readDouble(item, "Lon");
                                info.heading = readShort(item, "Stationeaza");
                                info.driverName = readString(item, "Statie");
                                info.battery = readShort(item, "Panica");
                                if (info.battery == null) {
                                    info.battery = (short) 0;
                                }
                                result.restoreJob(info);
                            }
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Deletes a message as the current role. An unrecognised role returns null immediately without
     * recording an error, unlike the other role-dispatched calls.
     */
    public Integer deleteMessage(String token, String role, int messageID) {
        Integer output = null;
        if (TextUtils.isEmpty(token) || (messageID <= 0)) {
            output = null;
        } else {
            SoapObject state = null;
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("mesaj", messageID)};
            if (role.equals("driver")) {
                state = this.callServiceRaw("StergeMesajAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            } else if (role.equals("client")) {
                state = this.callServiceRaw("StergeMesajAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), args1, false);
            } else {
                if (!role.equals("supervizor")) {
                    return null;
                }

                state = this.callServiceRaw("StergeMesajAsSuperizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), args1, false);
            }
            if ((state == null) || (state.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject item = (SoapObject) state.getProperty(0);
                    if ((item != null) && (item.getPropertyCount() > 0)) {
                        String success = item.getAttribute("succes").toString();
                        SoapPrimitive response = (SoapPrimitive) item.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(response.toString());
                        } else {
                            this.setError(response.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return output;
    }

    /**
     * Supervizor login with the shared cache and password check. Like getSessionToken, it leaves
     * sessionTime to the parsed and dataset calls.
     */
    public String getSupervizorToken() {
        SoapObject scope;
        String result = null;
        if (TextUtils.isEmpty(MainActivity.appSettings.password)) {
            this.setError("Parola de conectare nu este setat\u0103");
            result = null;
        } else {
            synchronized (this.sessionToken) {
                if (!TextUtils.isEmpty(this.sessionToken)) {
                    synchronized (this.sessionTime) {
                        Date now = new Date(System.currentTimeMillis());
                        long delta = Math.abs((now.getTime() - this.sessionTime.getTime()) / 1000L);
                        if (delta < 60L) {
                            return this.sessionToken;
                        }
                    }
                }
            }
            scope = this.callService("AutentificareSupervizor", this.buildAuthSupervizorHeader(MainActivity.appSettings.username, MainActivity.appSettings.password));
            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Eroare de conectare");
            } else {
                try {
                    SoapObject item = (SoapObject) scope.getProperty(0);
                    if ((item != null) && (item.getPropertyCount() > 0)) {
                        String success = item.getAttribute("succes").toString();
                        SoapPrimitive primitive = (SoapPrimitive) item.getProperty(0);
                        if (!success.equals("false")) {
                            synchronized (this.sessionToken) {
                                this.sessionToken = primitive.toString();
                            }
                            result = primitive.toString();
                        } else {
                            this.setError(primitive.toString());
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return result;
    }

    /**
     * JSON counterpart of fetchIndicativeCallHistory; the argument named phone is the indicativ
     * token. The same masking rule applies, and Linie is also read into label.
     */
    public LocalDatabase fetchIndicativeCallHistoryJson(String phone) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(phone)) {
            JsonArray collection = this.callServiceList("ReturneazaIstoricApeluriIndicativJSON", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), phone), null);
            if (collection != null) {
                result = new LocalDatabase();
                AddressEntry info = new AddressEntry(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.sequence = readInteger(item, "ID");
                        info.capacity = readInteger(item, "IndexZi");
                        Date date = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (date != null) {
                            info.code = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.label = readString(item, "Linie");
                            info.phone = readString(item, "Telefon");
                            info.origin = readString(item, "Strada");
                            info.zone = readInteger(item, "Numar");
                            info.extra = readString(item, "Nume");
                            info.note = readString(item, "Detalii");
                            // masks the last four digits unless the call is marked as a commission
                            if (!TextUtils.isEmpty(info.phone) && info.phone.length() >= 4) {
                                boolean commission = false;
                                // Same marker test as the dataset version: Nume first, then
                                // Detalii, compared after English upper-casing.
                                if (!TextUtils.isEmpty(info.extra) && info.extra.toUpperCase(Locale.ENGLISH).indexOf("COMISION") != -1) {
                                    commission = true;
                                } else if (!TextUtils.isEmpty(info.note) && info.note.toUpperCase(Locale.ENGLISH).indexOf("COMISION") != -1) {
                                    commission = true;
                                }

                                if (!commission) {
                                    info.phone = info.phone.substring(0, info.phone.length() - 4) + "****";
                                }
                            }

                            info.count = readInteger(item, "Indicativ");
                            info.status = readString(item, "Stare");
                            info.total = readInteger(item, "Sofer");
                            result.restoreBooking(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Taken calls as Task rows: Strada in description, Detalii in label and the indicativ number
     * in kind. Every row is stored, with no date filter. An unknown role returns null.
     */
    public LocalDatabase fetchTakenCalls(String token, String role) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            scope = null;
            if (role.equals("driver")) {
                scope = this.callServiceWithInfos("ReturneazaApeluriPreluateAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), null);
            } else if (role.equals("supervizor")) {
                scope = this.callServiceWithInfos("ReturneazaApeluriPreluateAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null);
            }

            if (scope != null) {
                output = new LocalDatabase();
                Task info = new Task(output);

                try {
                    int max = scope.getPropertyCount();
                    for (int i = 0; i < max; ++i) {
                        Thread.yield();
                        SoapObject state = (SoapObject) scope.getProperty(i);
                        info.description = this.readSoapString(state, "Strada");
                        info.label = this.readSoapString(state, "Detalii");
                        info.kind = this.readSoapShort(state, "Indicativ");
                        output.restoreRate(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return output;
    }

    /**
     * JSON counterpart of fetchTakenCalls with the same mapping.
     */
    public LocalDatabase fetchTakenCallsJson(String token, String role) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = null;
            if (role.equals("driver")) {
                collection = this.callServiceList("ReturneazaApeluriPreluateAsIndicativJSON", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), null);
            } else if (role.equals("supervizor")) {
                collection = this.callServiceList("ReturneazaApeluriPreluateAsSupervizorJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null);
            }

            if (collection != null) {
                result = new LocalDatabase();
                Task info = new Task(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.description = readString(item, "Strada");
                        info.label = readString(item, "Detalii");
                        info.kind = readShort(item, "Indicativ");
                        result.restoreRate(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Reads the indicativ's suspension window into a Reservation. It scans rows until one has both
     * a parsable start and a parsable stop, fills comment and address with the formatted times and
     * contact with the reason, and sets confirmed. If no row qualifies, confirmed ends false; an
     * empty array leaves confirmed as the new Reservation holds it.
     */
    public Reservation fetchSuspension(String token) {
        Reservation result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceParsed("RetureazaSuspendare", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), null, false);
            if (collection != null) {
                result = new Reservation(new LocalDatabase());
                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        result.confirmed = false;
                        result.startTime = DateUtils.parseJsonDate(readString(item, "SuspendareStart"));
                        if (result.startTime != null) {
                            // These times use dd MMM kk:mm:ss and omit the year, unlike the other
                            // formatted times in this class.
                            result.comment = DateFormat.format("dd MMM kk:mm:ss", result.startTime).toString();
                            result.endTime = DateUtils.parseJsonDate(readString(item, "SuspendareStop"));
                            if (result.endTime != null) {
                                result.address = DateFormat.format("dd MMM kk:mm:ss", result.endTime).toString();
                                result.contact = readString(item, "SuspendareMotiv");
                                result.confirmed = true;
                                break;
                            }
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Dataset list of the supervisor's calls, with the window argument Minute fixed at 60. Rows
     * without a parsable DataOra are skipped.
     */
    public LocalDatabase fetchCalls(String token) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            scope = this.callServiceWithInfos("ReturneazaApeluri", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), new PropertyInfo[] {this.buildProperty("Minute", 60)});
            if (scope != null) {
                output = new LocalDatabase();
                AddressEntry info = new AddressEntry(output);

                try {
                    int max = scope.getPropertyCount();
                    for (int i = 0; i < max; ++i) {
                        Thread.yield();
                        SoapObject state = (SoapObject) scope.getProperty(i);
                        info.sequence = this.readSoapInteger(state, "ID");
                        info.capacity = this.readSoapInteger(state, "IndexZi");
                        Date date = DateUtils.parseDate(this.readSoapString(state, "DataOra"));
                        if (date != null) {
                            info.code = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.label = this.readSoapString(state, "Linie");
                            info.phone = this.readSoapString(state, "Telefon");
                            info.origin = this.readSoapString(state, "Strada");
                            info.zone = this.readSoapInteger(state, "Numar");
                            info.note = this.readSoapString(state, "Detalii");
                            info.extra = this.readSoapString(state, "Nume");
                            info.count = this.readSoapInteger(state, "Indicativ");
                            info.status = this.readSoapString(state, "Stare");
                            info.total = this.readSoapInteger(state, "Sofer");
                            output.restoreBooking(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return output;
    }

    /**
     * Builds the station board. First it collects every station name from the stations list, then
     * the indicatives at each station from a role-specific call, and merges them into one Task per
     * station in name order. Returns null for an empty token, if either call fails, or for a role
     * other than driver or supervizor.
     */
    public LocalDatabase fetchStations(String token, String role) {
        JsonArray collection;
        LocalDatabase result;
        if (TextUtils.isEmpty(token)) {
            result = null;
        } else {
            // The TreeMap keeps station names in natural String order and holds one SqlValue per
            // name, so entries from both calls merge.
            TreeMap map = new TreeMap();
            collection = this.callServiceList("ReturneazaStatiiJSON", this.buildConnectionHeader(token), null);
            if (collection == null) {
                result = null;
            } else {
                try {
                    Iterator stations = collection.iterator();

                    while (stations.hasNext()) {
                        JsonValue element = (JsonValue) stations.next();
                        Thread.yield();
                        String key = readString(element.asObject(), "Statie");
                        // Names already present are not replaced, so the first SqlValue for a name
                        // is kept.
                        if (!map.containsKey(key)) {
                            map.put(key, new SqlValue(this, key));
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }

                collection = null;
                if (role.equals("driver")) {
                    collection = this.callServiceList("ReturneazaIndicativeStatiiAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), null);
                } else if (role.equals("supervizor")) {
                    collection = this.callServiceList("ReturneazaIndicativeStatiiAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null);
                }

                if (collection == null) {
                    result = null;
                } else {
                    result = new LocalDatabase();
                    Task info = new Task(result);
                    try {
                        Iterator msg = collection.iterator();

                        while (msg.hasNext()) {
                            JsonValue state = (JsonValue) msg.next();
                            Thread.yield();
                            JsonObject item = state.asObject();
                            String key = readString(item, "Statie");
                            Integer vehicle = readInteger(item, "Indicativ");
                            short status = readShort(item, "Suspendat");
                            // For a known station, the indicativ number is appended to the
                            // accumulated text and type counts one more. For example, rows (A, 12,
                            // Suspendat 0) then (A, 7, Suspendat 1) append " 12" and then " (7)".
                            if (map.containsKey(key)) {
                                SqlValue points = (SqlValue) map.get(key);
                                // suspended indicatives are shown in parentheses
                                if (status == 1) {
                                    points.value = points.value + String.format(" (%d)", vehicle);
                                } else {
                                    points.value = points.value + String.format(" %d", vehicle);
                                }

                                ++points.type;
                                continue;
                            }
                            // A station that appears only in the second reply is added through the
                            // three-argument SqlValue with its first indicativ.
                            map.put(key, new SqlValue(this, key, vehicle));
                        }

                        // Values come out in the TreeMap's sorted key order, and one Task is
                        // refilled and restored per station, with type as kind.
                        Iterator values = map.values().iterator();

                        while (values.hasNext()) {
                            SqlValue station = (SqlValue) values.next();
                            info.description = station.name;
                            info.note = station.value;
                            info.kind = station.type;
                            result.restoreRate(info);
                        }
                    } catch (Exception failure) {
                        System.out.println(failure.toString());
                    }
                }
            }
        }

        return result;
    }

    /**
     * JSON counterpart of fetchCalls, also requesting a 60-minute window.
     */
    public LocalDatabase fetchCallsJson(String token) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceList("ReturneazaApeluriJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), new PropertyInfo[] {this.buildProperty("Minute", 60)});
            if (collection != null) {
                result = new LocalDatabase();
                AddressEntry info = new AddressEntry(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.sequence = readInteger(item, "ID");
                        info.capacity = readInteger(item, "IndexZi");
                        Date date = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (date != null) {
                            info.code = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.label = readString(item, "Linie");
                            info.phone = readString(item, "Telefon");
                            info.origin = readString(item, "Strada");
                            info.zone = readInteger(item, "Numar");
                            info.note = readString(item, "Detalii");
                            info.extra = readString(item, "Nume");
                            info.count = readInteger(item, "Indicativ");
                            info.status = readString(item, "Stare");
                            info.total = readInteger(item, "Sofer");
                            result.restoreBooking(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * The argument named role carries the station name: it is sent as statie and copied into
     * driverName of each row. Rows get status 1, heading 0 and Raza in accuracy, and rows without
     * a parsable DataOra are skipped.
     */
    public LocalDatabase fetchStationLocations(String token, String role) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            scope = this.callServiceObject("ReturneazaLocatiiStatie", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), new PropertyInfo[] {this.buildProperty("statie", role)}, false);
            if (scope != null) {
                output = new LocalDatabase();
                Vehicle info = new Vehicle(output);

                try {
                    int max = scope.getPropertyCount();
                    for (int i = 0; i < max; ++i) {
                        Thread.yield();
                        SoapObject state = (SoapObject) scope.getProperty(i);
                        info.status = 1;
                        info.vehicleId = this.readSoapInteger(state, "ID");
                        info.capacity = this.readSoapInteger(state, "Indicativ");
                        Date date = DateUtils.parseDate(this.readSoapString(state, "DataOra"));
                        if (date != null) {
                            info.model = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.latitude = this.readSoapDouble(state, "Lat");
                            info.longitude = this.readSoapDouble(state, "Lon");
                            info.accuracy = this.readSoapDouble(state, "Raza");
                            info.heading = (short) 0;
                            info.driverName = role;
                            output.restoreJob(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return output;
    }

    /**
     * JSON counterpart of fetchStationLocations with the same station-name use of role.
     */
    public LocalDatabase fetchStationLocationsJson(String token, String role) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceParsed("ReturneazaLocatiiStatieJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), new PropertyInfo[] {this.buildProperty("statie", role)}, false);
            if (collection != null) {
                result = new LocalDatabase();
                Vehicle info = new Vehicle(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.status = 1;
                        info.vehicleId = readInteger(item, "ID");
                        info.capacity = readInteger(item, "Indicativ");
                        Date date = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (date != null) {
                            info.model = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.latitude = readDouble(item, "Lat");
                            info.longitude = readDouble(item, "Lon");
                            info.accuracy = readDouble(item, "Raza");
                            info.heading = (short) 0;
                            info.driverName = role;
                            result.restoreJob(info);
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Total unread messages for the current role, as an integer. An unknown role records the
     * data-connection message.
     */
    public Integer countUnreadMessages(String token, String role) {
        SoapObject scope;
        Integer output = null;
        if (TextUtils.isEmpty(token)) {
            output = null;
        } else {
            scope = null;
            if (role.equals("driver")) {
                scope = this.callServiceRaw("ReturneazaTotalMesajeNecititeAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), null, false);
            } else if (role.equals("client")) {
                scope = this.callServiceRaw("ReturneazaTotalMesajeNecititeAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), null, false);
            } else if (role.equals("supervizor")) {
                scope = this.callServiceRaw("ReturneazaTotalMesajeNecititeAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null, false);
            }

            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return output;
    }

    /**
     * Blocked clients as RideData notices. The call asks for the date marshal even though it sends
     * no arguments. A missing or unparsable DataOra leaves origin empty instead of skipping the
     * row.
     */
    public LocalDatabase fetchBlockedClients(String token) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceParsed("ReturneazaClientiBlocati", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null, true);
            if (collection != null) {
                result = new LocalDatabase();
                RideData info = new RideData(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue msg = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = msg.asObject();
                        info.title = readString(item, "Client");
                        info.text = readString(item, "EMail");
                        info.note = readString(item, "Android");
                        info.createdAt = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (info.createdAt == null) {
                            info.origin = "";
                        } else {
                            info.origin = DateFormat.format("dd MMM yyyy kk:mm:ss", info.createdAt).toString();
                        }
                        info.destination = readString(item, "MotivBlocare");
                        result.restoreNotice(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Panic and status alerts for the current role as Station trips. An unknown role or failed
     * call records the data-connection message and returns null.
     */
    public LocalDatabase fetchAlerts(String token, String role) {
        JsonArray collection;
        LocalDatabase result = null;
        if (TextUtils.isEmpty(token)) {
            collection = null;
        } else {
            if (role.equals("driver")) {
                collection = this.callServiceParsed("ReturneazaAlertaAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), null, false);
            } else if (role.equals("client")) {
                collection = this.callServiceParsed("ReturneazaAlertaAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), null, false);
            } else if (role.equals("supervizor")) {
                collection = this.callServiceParsed("ReturneazaAlertaAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null, false);
            } else {
                collection = null;
            }

            if (collection == null) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                result = new LocalDatabase();
                Station trip = new Station(result);

                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        trip.name = readString(item, "Tip");
                        if (!TextUtils.isEmpty(trip.name)) {
                            // Lower-casing with Locale.ENGLISH gives the same result on every
                            // device locale.
                            trip.name = trip.name.toLowerCase(Locale.ENGLISH);
                        }

                        trip.address = readString(item, "Utilizator");
                        String text = readString(item, "DataOraUltima");
                        // Empty date strings give null times instead of skipping the row, so every
                        // alert row is stored.
                        if (TextUtils.isEmpty(text)) {
                            trip.startTime = null;
                        } else {
                            trip.startTime = DateUtils.parseJsonDate(text);
                        }
                        text = readString(item, "DataOraPanica");
                        if (TextUtils.isEmpty(text)) {
                            trip.endTime = null;
                        } else {
                            trip.endTime = DateUtils.parseJsonDate(text);
                        }
                        trip.latitude = readDouble(item, "Lat");
                        trip.longitude = readDouble(item, "Lon");
                        trip.zone = readShort(item, "Liber");
                        trip.index = readShort(item, "Stationeaza");
                        trip.note = readString(item, "Statie");
                        trip.status = readShort(item, "Panica");
                        result.restoreTrip(trip);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return result;
    }

    /**
     * Current panic value for the role as an integer. It uses the same reply handling as setPanic,
     * with no arguments.
     */
    public Integer fetchPanic(String token, String role) {
        SoapObject scope;
        Integer output = null;
        if (TextUtils.isEmpty(token)) {
            output = null;
        } else {
            if (role.equals("driver")) {
                scope = this.callServiceRaw("ReturneazaPanicaAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), null, false);
            } else if (role.equals("client")) {
                scope = this.callServiceRaw("ReturneazaPanicaAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), null, false);
            } else if (role.equals("supervizor")) {
                scope = this.callServiceRaw("ReturneazaPanicaAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null, false);
            } else {
                scope = null;
            }

            if ((scope == null) || (scope.getPropertyCount() == 0)) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                try {
                    SoapObject response = (SoapObject) scope.getProperty(0);
                    if ((response != null) && (response.getPropertyCount() > 0)) {
                        String success = response.getAttribute("succes").toString();
                        SoapPrimitive item = (SoapPrimitive) response.getProperty(0);
                        if (!success.equals("false")) {
                            output = Integer.parseInt(item.toString());
                        } else {
                            this.setError(item.toString());
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        return output;
    }

    /**
     * Dataset positions of all indicatives through the plain token header, with Liber in speed.
     * Same date rules as fetchDriverLocations, but battery is not read.
     */
    public LocalDatabase fetchIndicativeLocations(String token) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            scope = this.callServiceWithInfos("ReturneazaLocatiiIndicative", this.buildConnectionHeader(token), null);
            if (scope != null) {
                output = new LocalDatabase();
                Vehicle info = new Vehicle(output);

                try {
                    int max = scope.getPropertyCount();
                    for (int i = 0; i < max; ++i) {
                        Thread.yield();
                        SoapObject state = (SoapObject) scope.getProperty(i);
                        info.status = 0;
                        info.capacity = this.readSoapInteger(state, "Indicativ");
                        Date created = DateUtils.parseDate(this.readSoapString(state, "DataOra"));
                        if (created != null) {
                            info.model = DateFormat.format("dd MMM yyyy kk:mm:ss", created).toString();
                            info.lastSeen = created;
                            Date updated = DateUtils.parseDate(this.readSoapString(state, "DataOraUltima"));
                            if (updated != null) {
                                info.color = DateFormat.format("dd MMM yyyy kk:mm:ss", updated).toString();
                                info.updated = updated;
                            } else {
                                info.color = null;
                            }

                            Date live = DateUtils.parseDate(this.readSoapString(state, "DataServer"));
                            if (live != null) {
                                info.created = live;
                                info.latitude = this.readSoapDouble(state, "Lat");
                                info.longitude = this.readSoapDouble(state, "Lon");
                                info.speed = this.readSoapShort(state, "Liber");
                                info.heading = this.readSoapShort(state, "Stationeaza");
                                info.driverName = this.readSoapString(state, "Statie");
                                output.restoreJob(info);
                            }
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return output;
    }

    /**
     * Lists the caller's message groups as Order rows: group id, name, initiator and its type,
     * expiry text, Supervizor flag, Directie, Detalii, and the Numar and Notificate counts. An
     * unknown role or failed call records the data-connection message.
     */
    public LocalDatabase fetchGroups(String token, String role) {
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = null;
            if (role.equals("driver")) {
                collection = this.callServiceParsed("ReturneazaNumarMesajeNecititeAsIndicativ", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), null, false);
            } else if (role.equals("client")) {
                collection = this.callServiceParsed("ReturneazaNumarMesajeNecititeAsClient", this.buildConnectionClientHeader(MainActivity.appSettings.phone, token), null, false);
            } else if (role.equals("supervizor")) {
                collection = this.callServiceParsed("ReturneazaNumarMesajeNecititeAsSupervizor", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null, false);
            }

            if (collection == null) {
                this.setError("Verifica\u021bi dac\u0103 ave\u021bi conexiunea de date activat\u0103");
            } else {
                output = new LocalDatabase();
                Order info = new Order(output);

                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue msg = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = msg.asObject();
                        info.orderId = readInteger(item, "Grup");
                        info.address = readString(item, "Denumire");
                        info.phone = readString(item, "Initiator");
                        info.driverName = readString(item, "TipInitiator");
                        String text = readString(item, "Expirare");
                        // An empty Expirare keeps the row with no expiry, while an unparsable one
                        // skips the row entirely.
                        if (TextUtils.isEmpty(text)) {
                            info.notes = null;
                        } else {
                            Date expire = DateUtils.parseJsonDate(text);
                            if (expire == null) {
                                continue;
                            }
                            info.notes = DateFormat.format("dd MMM yyyy kk:mm:ss", expire).toString();
                        }

                        info.status = readShort(item, "Supervizor");
                        info.destination = readString(item, "Directie");
                        info.comment = readString(item, "Detalii");
                        info.position = readInteger(item, "Numar");
                        info.stops = readInteger(item, "Notificate");
                        output.restoreFare(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return output;
    }

    /**
     * Loads the dispatcher's settings into the selected Dispatcher. Rows are keyed by Ordine: 1 to
     * 3 set name, headquarters and website; 4, 5 and 7 are texts and 6 and 8 are numbers kept for
     * building tariffs; other keys are ignored. Returns true only when every row was read, and a
     * failure after some rows leaves the config fields already set.
     */
    public boolean loadSettings(String token) {
        boolean result;
        if (TextUtils.isEmpty(token)) {
            result = false;
        } else {
            Dispatcher config = MainActivity.dispatcherList.getSelectedDispatcher();
            if (config == null) {
                result = false;
            } else {
                JsonArray collection = this.callServiceList("ReturneazaSetariJSON", this.buildConnectionHeader(token), null);
                if (collection == null) {
                    result = false;
                } else {
                    try {
                        int index = 0;
                        String dayName = null;
                        String nightName = null;
                        String nightIncrement = null;
                        float nightValue = 0.0F;
                        float dayValue = 0.0F;
                        Iterator state = collection.iterator();
                        while (state.hasNext()) {
                            JsonValue element = (JsonValue) state.next();
                            Thread.yield();
                            JsonObject item = element.asObject();
                            index = readInteger(item, "Ordine");
                            switch (index) {
                                case 1:
                                    config.name = readString(item, "ValoareText");
                                    break;
                                case 2:
                                    config.headquarters = readString(item, "ValoareText");
                                    break;
                                case 3:
                                    config.website = readString(item, "ValoareText");
                                    break;
                                case 4:
                                    dayName = readString(item, "ValoareText");
                                    break;
                                case 5:
                                    nightName = readString(item, "ValoareText");
                                    break;
                                case 6:
                                    // ValoareNumar is divided by 100, for example 350 becomes 3.5.
                                    dayValue = readFloat(item, "ValoareNumar") / 100.0F;
                                    break;
                                case 7:
                                    nightIncrement = readString(item, "ValoareText");
                                    break;
                                case 8:
                                    nightValue = readFloat(item, "ValoareNumar") / 100.0F;
                                    break;
                                default:
                                    break;
                            }

                        }

                        // Tariffs are cleared only after all rows are read, so an exception while
                        // reading leaves the old tariffs in place.
                        config.tariffs.clear();
                        // Both tariffs need the texts from keys 4, 5 and 7. A tariff whose value
                        // is 0, or whose number row was missing, is not added. The Zi tariff gets
                        // key 5 then key 7, the Noapte tariff key 7 then key 5, and both are
                        // followed by key 4 and their own value.
                        if ((nightName != null) && (nightIncrement != null) && (dayName != null)) {
                            if (dayValue != 0.0F) {
                                config.addTariff("Zi", nightName, nightIncrement, dayName, dayValue);
                            }

                            if (nightValue != 0.0F) {
                                config.addTariff("Noapte", nightIncrement, nightName, dayName, nightValue);
                            }
                        }

                        result = true;
                    } catch (Exception failure) {
                        System.out.println(failure.toString());
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Replaces the selected dispatcher's phone list. The list is cleared as soon as a reply
     * arrives, so a failure while reading rows returns false with only the rows read so far.
     */
    public boolean loadCentralPhones(String token) {
        boolean result;
        if (TextUtils.isEmpty(token)) {
            result = false;
        } else {
            Dispatcher config = MainActivity.dispatcherList.getSelectedDispatcher();
            if (config == null) {
                result = false;
            } else {
                JsonArray collection = this.callServiceList("ReturneazaTelefoaneCentralaJSON", this.buildConnectionHeader(token), null);
                if (collection == null) {
                    result = false;
                } else {
                    config.phones.clear();
                    try {
                        Iterator state = collection.iterator();
                        while (state.hasNext()) {
                            JsonValue element = (JsonValue) state.next();
                            Thread.yield();
                            JsonObject item = element.asObject();
                            config.addPhone(readString(item, "Retea"), readString(item, "Numar"));
                        }
                        result = true;
                    } catch (Exception failure) {
                        System.out.println(failure.toString());
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * JSON counterpart of fetchIndicativeLocations, which also reads Panica into battery with 0 as
     * the default.
     */
    public LocalDatabase fetchIndicativeLocationsJson(String token) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceList("ReturneazaLocatiiIndicativeJSON", this.buildConnectionHeader(token), null);
            if (collection != null) {
                result = new LocalDatabase();
                Vehicle info = new Vehicle(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.status = 0;
                        info.capacity = readInteger(item, "Indicativ");
                        Date date = DateUtils.parseJsonDate(readString(item, "DataOra"));
                        if (date != null) {
                            info.model = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
                            info.lastSeen = date;
                            Date updated = DateUtils.parseJsonDate(readString(item, "DataOraUltima"));
                            if (updated != null) {
                                info.color = DateFormat.format("dd MMM yyyy kk:mm:ss", updated).toString();
                                info.updated = updated;
                            } else {
                                info.color = null;
                            }
                            Date live = DateUtils.parseJsonDate(readString(item, "DataServer"));
                            if (live != null) {
                                info.created = live;
                                info.latitude = readDouble(item, "Lat");
                                info.longitude = readDouble(item, "Lon");
                                info.speed = readShort(item, "Liber");
                                info.heading = readShort(item, "Stationeaza");
                                info.driverName = readString(item, "Statie");
                                info.battery = readShort(item, "Panica");
                                if (info.battery == null) {
                                    info.battery = (short) 0;
                                }
                                result.restoreJob(info);
                            }
                        }
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Supervizor search of address details by the detalii filter. It takes no token argument and
     * uses the cached sessionToken, so a token method must have succeeded first; with an empty
     * cache it returns null without a request.
     */
    public LocalDatabase fetchAddressDetails(String filter) {
        JsonArray collection;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(this.sessionToken)) {
            collection = this.callServiceParsed("ReturneazaAdreseDetalii", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, this.sessionToken), new PropertyInfo[] {this.buildProperty("detalii", filter)}, false);
            if (collection != null) {
                output = new LocalDatabase();
                ContactInfo info = new ContactInfo(output);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.name = readString(item, "Strada");
                        info.label = readString(item, "Detalii");
                        // Numar goes to kind as a short, matching the kind that
                        // updateLocationAddress later sends back as numar.
                        info.kind = readShort(item, "Numar");
                        output.restoreAddress(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return output;
    }

    /**
     * Dataset list of station names only. Each Task gets kind -1, while fetchStations fills kind
     * from its indicativ tally.
     */
    public LocalDatabase fetchStationsList(String token) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            scope = this.callServiceWithInfos("ReturneazaStatii", this.buildConnectionHeader(token), null);
            if (scope != null) {
                output = new LocalDatabase();
                Task info = new Task(output);

                try {
                    int max = scope.getPropertyCount();
                    for (int i = 0; i < max; ++i) {
                        Thread.yield();
                        SoapObject response = (SoapObject) scope.getProperty(i);
                        info.description = this.readSoapString(response, "Statie");
                        info.kind = (short) -1;
                        output.restoreRate(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return output;
    }

    /**
     * JSON counterpart of fetchStationsList with the same kind -1 marker.
     */
    public LocalDatabase fetchStationsJson(String token) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceList("ReturneazaStatiiJSON", this.buildConnectionHeader(token), null);
            if (collection != null) {
                result = new LocalDatabase();
                Task info = new Task(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.description = readString(item, "Statie");
                        info.kind = (short) -1;
                        result.restoreRate(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Street names from the streets list, each stored as a Setting through restoreZone.
     */
    public LocalDatabase fetchGuards(String token) {
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceList("ReturneazaStraziJSON", this.buildConnectionHeader(token), null);
            if (collection != null) {
                output = new LocalDatabase();
                Setting info = new Setting(output);

                try {
                    Iterator state = collection.iterator();

                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.name = readString(item, "Strada");
                        output.restoreZone(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return output;
    }

    /**
     * Dataset list of stations with their LocatiiValidate value in kind.
     */
    public LocalDatabase fetchValidatedStations(String token) {
        SoapObject scope;
        LocalDatabase output = null;
        if (!TextUtils.isEmpty(token)) {
            scope = this.callServiceWithInfos("ReturneazaStatiiLocatiiValidate", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null);
            if (scope != null) {
                output = new LocalDatabase();
                Task info = new Task(output);

                try {
                    int max = scope.getPropertyCount();
                    for (int i = 0; i < max; ++i) {
                        Thread.yield();
                        SoapObject state = (SoapObject) scope.getProperty(i);
                        info.description = this.readSoapString(state, "Statie");
                        info.kind = this.readSoapShort(state, "LocatiiValidate");
                        output.restoreRate(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return output;
    }

    /**
     * JSON counterpart of fetchValidatedStations with the same mapping.
     */
    public LocalDatabase fetchValidatedStationsJson(String token) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceList("ReturneazaStatiiLocatiiValidateJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null);
            if (collection != null) {
                result = new LocalDatabase();
                Task info = new Task(result);

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue element = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = element.asObject();
                        info.description = readString(item, "Statie");
                        info.kind = readShort(item, "LocatiiValidate");
                        result.restoreRate(info);
                    }
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }
        return result;
    }

    /**
     * Supervizor list of client addresses as Task rows, followed by one summary Zone: minCount
     * holds the number of rows whose LocatieValidata is 0 and maxCount the rest. For example,
     * values 1, 0 and 2 give minCount 1 and maxCount 2. The summary is skipped if any row fails.
     */
    public LocalDatabase fetchClientAddresses(String token) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            JsonArray collection = this.callServiceList("ReturneazaAdreseClientiJSON", this.buildConnectionSupervizorHeader(MainActivity.appSettings.username, token), null);
            if (collection != null) {
                result = new LocalDatabase();
                Task info = new Task(result);
                Zone zone = new Zone(result);
                Integer validated = 0;
                Integer nonvalidated = 0;

                try {
                    Iterator state = collection.iterator();
                    while (state.hasNext()) {
                        JsonValue msg = (JsonValue) state.next();
                        Thread.yield();
                        JsonObject item = msg.asObject();
                        info.description = readString(item, "Strada");
                        info.level = readShort(item, "Numar");
                        info.label = readString(item, "Detalii");
                        info.mode = readShort(item, "Locatii");
                        info.kind = readShort(item, "LocatieValidata");
                        // kind is compared after unboxing, so a row without LocatieValidata ends
                        // the loop through the catch, before the summary.
                        if (info.kind != 0) {
                            ++validated;
                        } else {
                            ++nonvalidated;
                        }
                        result.restoreRate(info);
                    }

                    zone.minCount = nonvalidated;
                    zone.maxCount = validated;
                    result.restoreSuspension(zone);
                } catch (Exception failure) {
                    System.out.println(failure.toString());
                }
            }
        }

        return result;
    }

    /**
     * Dataset version of fetchNewCalls with the same early stop on Preluare. It does not read
     * PreluareComanda or Optiuni, so level and phone are never set here.
     */
    public LocalDatabase fetchNewCallsList(String token) {
        LocalDatabase result = null;
        if (!TextUtils.isEmpty(token)) {
            PropertyInfo[] args1 = new PropertyInfo[] {this.buildProperty("sofer", MainActivity.appSettings.driverId)};
            SoapObject scope = this.callServiceObject("ReturneazaApeluriNoi", this.buildConnectionIndicativHeader(MainActivity.appSettings.callSign.intValue(), token), args1, false);
            if (scope != null) {
                short effectiveStatus1 = 0;
                result = new LocalDatabase();
                AddressEntry update = new AddressEntry(result);

                try {
                    int max = scope.getPropertyCount();
                    for (int i = 0; i < max; ++i) {
                        Thread.yield();
                        SoapObject group = (SoapObject) scope.getProperty(i);
                        update.sequence = this.readSoapInteger(group, "ID");
                        // The dataset gives DataOra as text read through readSoapString, so
                        // DateUtils.parseDate is used here instead of the JSON date parser.
                        Date time = DateUtils.parseDate(this.readSoapString(group, "DataOra"));
                        if (time != null) {
                            update.code = DateFormat.format("dd MMM yyyy kk:mm:ss", time).toString();
                            update.label = this.readSoapString(group, "Linie");
                            update.detail = this.readSoapString(group, "Intarziere");
                            update.origin = this.readSoapString(group, "Strada");
                            update.zone = this.readSoapInteger(group, "Numar");
                            update.plate = this.readSoapString(group, "Nume");
                            update.note = this.readSoapString(group, "Detalii");
                            update.status = this.readSoapString(group, "Stare");
                            update.rating = this.readSoapShort(group, "Preluare");
                            update.reference = this.readSoapString(group, "Statie");
                            update.distance = this.readSoapInteger(group, "ClientOnline");
                            result.restoreBooking(update);
                            // Same stop rule as in fetchNewCalls: the first 0 that follows a
                            // positive Preluare is stored and then ends the loop.
                            if ((update.rating.shortValue() == 0) && (effectiveStatus1 > 0)) {
                                break;
                            }

                            effectiveStatus1 = (update.rating.shortValue() > effectiveStatus1) ? update.rating : effectiveStatus1;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

        return result;
    }
}
